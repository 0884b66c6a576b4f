/*
 * Carries the WeChat Pay app-payment parameters; package needs backticks because it is a Kotlin
 * keyword.
 */
package com.garrero.app.partPayment.bean

import com.lib.libcommon.bean.BaseBean

data class WechatPaymentBean(
    var appid:String? = null,
    var partnerid:String? = null,
    var `package`:String? = null,
    var noncestr:String? = null,
    var prepayid:String? = null,
    var sign:String? = null,
    var timestamp:String? = null
):BaseBean()
