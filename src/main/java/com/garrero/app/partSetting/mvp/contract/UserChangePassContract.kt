/*
 * Pairs the password-change presenter with its view, covering user data, a captcha image passed as
 * a base64 string, a verification code with a cooldown, and the final change.
 */
package com.garrero.app.partSetting.mvp.contract

import com.lib.libcommon.base.BaseContract
import com.garrero.app.partGeneral.bean.UserInfoBean

interface UserChangePassContract:BaseContract{
    interface Presenter : BaseContract.Presenter {
        fun getUserData()
        fun getCaptcha(phone: String)
        fun checkCodeCoolDown()
        /**
         * captchaCode is nullable, so a code can be requested without a captcha answer.
         */
        fun getCode(phone: String, captchaCode: String?)
        fun checkCode(phone: String, code: String)
        fun sendChangePass(phone: String, validateCode: String, newPassword: String)
    }

    interface View : BaseContract.View<Presenter> {
        fun setUserData(bean: UserInfoBean)
        fun setCaptcha(base64: String)
        fun setCodeTime(time: Long)
        /**
         * The only view method here that returns a value, letting the presenter read back the time
         * stored through setCodeTime.
         */
        fun getCodeTime(): Long
        fun setCodeBtn(string: String, enabled: Boolean)
    }

}
