package com.lib.libcommon.network.error

/**
 *   枚举类型，网络错误类型定义
 */
enum class NetErrorType(val code: Int) {
    // 未知错误
    ERROR_UNKNOWN(-1),

    // 网络原因导致的错误
    ERROR_NETWORK(-100),

    // 返回内容为空
    ERROR_EMPTY_BODY(-200),

    // 业务层json解析失败
    ERROR_GSON(-300),;

}
