package com.garrero.app.partSetting.bean

import com.lib.libcommon.bean.ReqBean

// 验证用户手机和验证码 提交（bean）
data class CheckCodeReqBean(
    var phoneNumber: String?, // 手机号
    var validateCode: String? // 验证码
) : ReqBean()
