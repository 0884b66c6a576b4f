package com.garrero.app.partLogin.mvp.presenter

import com.lib.libcommon.network.request.ResponseWrapper

// 登录失败不在此处理 (返回 false), 由页面的 showError 提示
object ShowLoginErrorListener : (ResponseWrapper<*>) -> Boolean {

    override fun invoke(wrapper: ResponseWrapper<*>): Boolean {
        // No error is handled here, so every failure falls through.
        return false
    }
}
