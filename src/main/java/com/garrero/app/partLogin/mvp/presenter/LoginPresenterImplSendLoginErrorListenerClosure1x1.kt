package com.garrero.app.partLogin.mvp.presenter

import com.lib.libcommon.network.request.ResponseWrapper

object LoginPresenterImplSendLoginErrorListenerClosure1x1 : (ResponseWrapper<*>) -> Boolean {

    override fun invoke(wrapper: ResponseWrapper<*>): Boolean {
        return false
    }
}
