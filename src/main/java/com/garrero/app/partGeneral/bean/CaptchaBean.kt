package com.garrero.app.partGeneral.bean

import com.lib.libcommon.bean.BaseBean

//验证码返回的bean

data class CaptchaBean(var image: String? = null) : BaseBean()
