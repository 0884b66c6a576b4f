/*
 * The MVP contract: views add error display by type and message and loading start/end callbacks on
 * top of kotmvp's Contract.View.
 */
package com.lib.libcommon.base

import com.lhxia.kotmvp.core.Contract

interface BaseContract {

    interface View<P : Presenter> : Contract.View<P> {
        fun showError(type: Int, msg: String)

        fun loadingStart()

        fun loadingEnd()
    }

    interface Presenter : Contract.Presenter
}
