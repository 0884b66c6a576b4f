package com.garrero.app.partLogin.mvp.presenter

import com.lib.libcommon.event.EventMessage
import com.lib.libcommon.network.request.ResponseWrapper

object LoginPresenterImplSendLoginErrorListenerClosure1x2 : (ResponseWrapper<*>) -> Boolean {

    override fun invoke(wrapper: ResponseWrapper<*>): Boolean {
        EventMessage.post(EventMessage(264))
        return true
    }
}
