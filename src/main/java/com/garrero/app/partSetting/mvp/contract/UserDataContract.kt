/*
 * Pairs the profile presenter, which loads user data, sets the nickname, uploads an avatar file
 * and requests permission, with a view that gets the data, upload progress and results.
 */
package com.garrero.app.partSetting.mvp.contract

import com.lib.libcommon.base.BaseContract
import com.garrero.app.partGeneral.bean.UserInfoBean
import java.io.File

interface UserDataContract:BaseContract {

    interface Presenter : BaseContract.Presenter {
        fun getUserData()
        fun setNickName(name: String)
        fun setAvatar(file: File)
        fun getPermission()
    }

    interface View : BaseContract.View<Presenter> {
        fun setUserData(bean: UserInfoBean)
        fun picLoadingStart(step: Int, progress: Double)
        fun picLoadingEnd()
        fun setAvatarSuccess()
        fun setPermissionResult(success: Boolean)
    }

}
