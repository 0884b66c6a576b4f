/*
 * Signs each outgoing OkHttp request before passing it down the chain. Requests with a body get
 * From-Site 0 and a sign header computed from the body text plus the current time, except the OSS
 * avatar token call, which gets From-Site 1 and an up-sign header instead. Body-less GET requests
 * are signed over their sorted query parameters, and body-less POST requests are rebuilt as form
 * posts signed over their sorted fields. After that, a Bearer Authorization header is added
 * whenever a non-empty user token is stored.
 */
package app.network

import android.util.Base64
import com.lib.libcommon.util.ViewUtils
import com.lib.libcommon.network.RetrofitManager
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import java.nio.charset.Charset
import java.util.Date
import java.util.TreeMap

/**
 * 验签拦截器
 */
class SignatureInterceptor constructor(): Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {

        //拿到进来的请求
        val request = chain.request()

        //获取请求 url 以便后续拼接参数
        val httpBuilder = request.url.newBuilder()

        //新建一个请求 build
        val builder = request.newBuilder()

        if (request.body != null) {

            if (request.url.toString().contains("oss-api/oss/image/user/avatar/token") ) {
                //获取 OSS token 的请求， 特殊处理一下
                builder.addHeader("From-Site", "1")

                // The up-sign value is ViewUtils.md5() taken as UTF-8 bytes and encoded as Base64
                // with NO_WRAP, so the header value holds no line breaks.
                request.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val charset = Charset.forName("UTF-8")
                    val encryStr = ViewUtils.md5()
                    val encryStrBase64 = Base64.encodeToString(encryStr.toByteArray(charset), Base64.NO_WRAP)
                    builder.addHeader("up-sign", encryStrBase64)
                }

            } else {

                builder.addHeader("From-Site", "0")

                request.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val charset = Charset.forName("UTF-8")
                    // The body is copied into a separate buffer and read whole as UTF-8, then
                    // every space is stripped, so a body of a=1, b=2 is signed as a=1,b=2 followed
                    // by the formatted current time.
                    var queryParam: String = buffer.readString(buffer.size, charset)
                    queryParam = queryParam.replace(" ", "")
                    // 将时间作为参数一起加密
                    queryParam = StringBuilder(queryParam)
                        .append(RetrofitManager.dateFormat.format(Date()))
                        .toString()

                    val encryStr = ViewUtils.md5(queryParam)
                    builder.addHeader("sign", encryStr)
                }
            }

        } else {

            builder.addHeader("From-Site", "0")

            if ("GET" == request.method) {

                //请求url的所有参数放到tree中，自动按照升序排序
                val url = httpBuilder.build()
                // A TreeMap orders the keys ascending, so ?b=2&a=1 is signed as {a=1, b=2}; for a
                // repeated name queryParameter yields only its first value, and a name with no
                // value is left out.
                val tree = TreeMap<String, String>()

                for (name in url.queryParameterNames) {
                    val value = url.queryParameter(name)
                    if (value != null) tree[name] = value
                }

                val encryStr = ViewUtils.getMapMd5(tree)
                builder.addHeader("sign", encryStr)

                // 更新链接
                builder.url(url)
            }
            else if ("POST" == request.method) {

                val formBuilder = FormBody.Builder()

                val body = request.body

                if (body is FormBody) {
                    for (i in 0 until body.size) {
                        val encodedName = body.encodedName(i)
                        val encodedValue = body.encodedValue(i)
                        formBuilder.addEncoded(encodedName, encodedValue)
                    }
                }

                // With no incoming body the form built here has no fields, so the POST goes out
                // with an empty form body and its signature covers an empty map.
                val nBody = formBuilder.build()

                val tree = TreeMap<String, String>()

                for (i in 0 until nBody.size) {
                    tree[nBody.name(i)] = nBody.value(i)
                }

                val encryStr = ViewUtils.getMapMd5(tree)
                builder.addHeader("sign", encryStr)

                // 更新body
                builder.method("POST", nBody)
            }

        }

        // 获取用户token并添加
        val token = RetrofitManager.mmkv.getString("user_token")
        if (!token.isNullOrEmpty()) {
            builder.addHeader("Authorization", "Bearer $token")
        }

        // // 将上面修改过的url更新到request中
        builder.url(httpBuilder.build())

        // 重新构建 Request 并传递给后续处理链
        return chain.proceed(builder.build())
    }

}
