/*
 * Request beans serialize themselves with Gson, using the runtime subclass's fields, into a JSON
 * body with a UTF-8 JSON media type.
 */
package com.lib.libcommon.bean

import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 请求参数 bean, 以 json 作为请求体
 */
open class ReqBean {
    fun toRequestBody(): RequestBody = Gson().toJson(this).toRequestBody("application/json; charset=utf-8".toMediaType())
}
