/*
 * Retrofit converter factory that decodes every response body with GsonResponseConverter, using
 * the Gson adapter for the declared type.
 */
package app.network.converter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * 用 GsonResponseConverter 解析响应 (请求体已是 RequestBody)
 */
class GsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    /**
     * Request bodies are left to Converter.Factory's default, so those parameters must already be
     * RequestBody.
     */
    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> =
        GsonResponseConverter(gson, gson.getAdapter(TypeToken.get(type)))

    companion object {
        fun create(gson: Gson) = GsonConverterFactory(gson)
    }
}
