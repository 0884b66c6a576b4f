/*
 * Posts event 264 for every failed response and returns true whatever its code, so the failure
 * counts as handled.
 */
package com.garrero.app.partLogin.mvp.presenter

import com.lib.libcommon.event.EventMessage
import com.lib.libcommon.network.request.ResponseWrapper

// 注册后自动登录失败: 不提示错误, 发 264 让登录页改为密码登录
object RegisterLoginErrorListener : (ResponseWrapper<*>) -> Boolean {

    override fun invoke(wrapper: ResponseWrapper<*>): Boolean {
        EventMessage.post(EventMessage(264))
        return true
    }
}
