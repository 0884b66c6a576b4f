/*
 * Pairs the user view and presenter; the view adds no callbacks, and the presenter has only get
 * and refresh calls.
 */
package com.garrero.app.partHome.mvp.contract

import com.lib.libcommon.base.BaseContract

/**
 * Title: UserContract
 */
interface UserContract : BaseContract {
    interface View : BaseContract.View<Presenter>

    interface Presenter : BaseContract.Presenter {
        fun getUserInfo()
        fun refreshUserInfo()
    }
}
