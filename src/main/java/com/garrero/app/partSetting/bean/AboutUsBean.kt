package com.garrero.app.partSetting.bean

import com.lib.libcommon.bean.BaseBean

// 关于我们
data class AboutUsBean(
    var contactDetails: String? = null,     // 联系方式
    var privacyPolicy: String? = null,    // 隐私政策
    var userAgreement: String? = null,    // 用户协议
    var version: String? = null,       // 版本号
    var wechatOfficialAccount: String? = null // 微信公众号
) : BaseBean()
