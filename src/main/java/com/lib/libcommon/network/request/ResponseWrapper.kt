/*
 * Holds a response's code, payload and message, any of which may be null.
 */
package com.lib.libcommon.network.request

data class ResponseWrapper<T>(
    var code: Int?,
    var data: T?,
    var message: String?
)
