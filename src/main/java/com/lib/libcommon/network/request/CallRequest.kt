/*
 * Adapts a Retrofit call to the model layer's request type: getResp suspends until the response
 * arrives and returns its body.
 */
package com.lib.libcommon.network.request

import com.lhxia.kotmvp.core.Model
import com.lib.libcommon.network.error.NetErrorType
import com.lib.libcommon.network.error.NetworkErrorException
import retrofit2.Call
import retrofit2.awaitResponse

/**
 * 将 retrofit 的 Call 包装为 ModelRequest, getResp() 执行请求并返回 body
 */
class CallRequest<T>(val request: Call<T>) : Model.ModelRequest<T & Any> {

    override suspend fun getResp(): T & Any {
        val response = request.awaitResponse()
        // A null body becomes NetworkErrorException, marked ERROR_EMPTY_BODY when the status was
        // 2xx and ERROR_NETWORK otherwise; transport failures are thrown by awaitResponse itself.
        return response.body() ?: throw NetworkErrorException().apply {
            errorType = if (response.isSuccessful) NetErrorType.ERROR_EMPTY_BODY else NetErrorType.ERROR_NETWORK
        }
    }
}
