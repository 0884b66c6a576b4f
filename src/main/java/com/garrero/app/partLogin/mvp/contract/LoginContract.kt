/*
 * Declares the login screen's MVP contract. The View exposes a stored code time, a base64 captcha
 * image, the send-code button's label and enabled state, and a registration check result. The
 * Presenter issues the captcha, login, register, code, cooldown, phone-check and forgot-password
 * requests.
 */
package com.garrero.app.partLogin.mvp.contract

import com.lib.libcommon.base.BaseContract

interface LoginContract : BaseContract {

    interface View : BaseContract.View<Presenter> {

        fun getCodeTime() : Long

        fun setCodeTime(time : Long)

        fun setCaptcha(base64: String)

        fun setCodeBtn(string : String, enabled : Boolean)

        fun checkResult(isRegistered : Boolean)
    }


    interface Presenter : BaseContract.Presenter {

        fun getCaptcha(phone: String)

        /**
         * Here validateCode and password are both nullable, unlike in sendRegister and
         * sendForgetPass.
         */
        fun sendLogin(phone: String, validateCode: String?, password: String?, showTip : Boolean)

        fun sendRegister(phone: String, validateCode: String, password: String)

        fun getLoginCode(phone: String, captchaCode: String?)

        fun getRegisterCode(phone: String, captchaCode: String?)

        fun checkCodeCoolDown()

        fun checkPhone(phone: String)

        fun sendForgetPass(phone: String, validateCode: String, newPassword: String)

        fun getForgetPassCode(phone: String, captchaCode: String?)
    }

}
