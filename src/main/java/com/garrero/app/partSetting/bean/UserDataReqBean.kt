package com.garrero.app.partSetting.bean

import com.lib.libcommon.bean.ReqBean

// 用户信息设置--上传的数据bean
data class UserDataReqBean(
    var nickName: String?,
    var avatarUrl: String?,
    var penName: String?,
) : ReqBean()
