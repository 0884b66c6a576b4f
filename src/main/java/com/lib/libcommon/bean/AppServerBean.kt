package com.lib.libcommon.bean

import java.io.Serializable

/**
 * 服务器配置实体类
 */
data class AppServerBean(
    var server: String = "",
    var port: Int = 0,
    var path: String = "",
    var name: String = "",// 显示文案
    var https: Boolean = false
) :
    Serializable
