/*
 * An IOException carrying a mutable error category that defaults to unknown.
 */
package com.lib.libcommon.network.error

import java.io.IOException

// 网络异常类型定义，支持自定义错误类型
class NetworkErrorException : IOException() {

    var errorType = NetErrorType.ERROR_UNKNOWN

}
