/*
 * Request payload carrying the phone number and password for password login.
 */
package com.garrero.app.partLogin.bean

import com.lib.libcommon.bean.ReqBean

data class LoginReqBean(
    var phoneNumber: String,
    var password: String
) : ReqBean()
