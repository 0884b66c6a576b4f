/*
 * Pairs the settings presenter with its view; cache size, update check and permission requests
 * each have a matching view callback, while clearCache and logout have none.
 */
package com.garrero.app.partSetting.mvp.contract

import com.lib.libcommon.base.BaseContract
import com.garrero.app.partGeneral.bean.UpdateBean

interface SettingContract : BaseContract {

    interface Presenter : BaseContract.Presenter {
        fun getCacheSize()
        fun clearCache()
        fun checkUpdate()
        fun logout()
        fun getPermission()
    }

    interface View : BaseContract.View<Presenter> {
        fun setCacheSize(size: String)
        fun updateResult(hasNew: Boolean, bean: UpdateBean)
        fun setPermissionResult(success: Boolean)
    }

}
