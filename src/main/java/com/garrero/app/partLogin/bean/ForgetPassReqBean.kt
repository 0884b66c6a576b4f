/*
 * Request payload for resetting a password with an SMS validation code.
 */
package com.garrero.app.partLogin.bean

import com.lib.libcommon.bean.ReqBean

data class ForgetPassReqBean(
    var phoneNumber: String,
    var newPassword: String,
    var validateCode: String
) : ReqBean()
