package com.garrero.app.partSetting.bean

import com.lib.libcommon.bean.ReqBean

// 反馈（req bean）
data class FeedbackReqBean(
    var imgUrl: String?,
    var content: String?,
    var contactDetails: String?,
    var type: Int?
) : ReqBean()
