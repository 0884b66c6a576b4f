/*
 * Retrofit converter that reads a response body into T with the given Gson type adapter and fails
 * if any JSON remains after the value. Any exception during reading, including that trailing-data
 * check, is rethrown as a NetworkErrorException tagged ERROR_GSON, and the body is closed on
 * success and failure alike.
 */
package app.network.converter

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonToken
import com.lib.libcommon.network.error.NetErrorType
import com.lib.libcommon.network.error.NetworkErrorException
import okhttp3.ResponseBody
import retrofit2.Converter

class GsonResponseConverter<T>(
    val gson: Gson,
    val adapter: TypeAdapter<T>
) : Converter<ResponseBody, T?> {

    override fun convert(value: ResponseBody): T? {

        var result: T? = null

        val reader = value.charStream()

        val jsonReader = gson.newJsonReader(reader)
        try {
            result = adapter.read(jsonReader)
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw JsonIOException("JSON document was not fully consumed.")
            }
        } catch (e: Exception) {

            val error = NetworkErrorException()
            error.errorType = NetErrorType.ERROR_GSON
            result = null
            throw error

        } finally {
            value.close()
        }
        return result

    }
}
