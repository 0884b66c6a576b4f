/*
 * Handles a failed response for one phone number. For two specific error codes it starts a new
 * captcha request on the presenter's scope, passes any returned image to the view, and returns
 * true to mark the error handled. Other codes return false.
 */
package com.garrero.app.partLogin.mvp.presenter

import com.lib.libcommon.network.request.ResponseWrapper
import com.garrero.app.partGeneral.bean.CaptchaBean
import com.garrero.app.util.ReqUtil
import kotlinx.coroutines.launch

class CodeErrorListener(
    val presenter: LoginPresenterImpl,
    val phone: String
) : (ResponseWrapper<*>) -> Boolean {

    override fun invoke(err: ResponseWrapper<*>): Boolean {
        val errCode = err.code
        // these error codes require a fresh captcha
        if (errCode == 1001003010 || errCode == 1001003009) {
            // Cancelling the job held in captchaJob first stops an earlier captcha request from
            // later setting a stale image.
            presenter.captchaJob?.cancel()
            presenter.captchaJob = presenter.launch {
                val bean: CaptchaBean? = ReqUtil.request(presenter.model.getCaptcha(phone), presenter.view)
                bean?.let { b ->
                    b.image?.let {
                        presenter.view.setCaptcha(it)
                    }
                }
            }
            return true
        }
        return false
    }
}
