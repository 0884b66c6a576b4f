/*
 * Adapts a ValueCallback to a lambda taking String?, passing null for a null, empty or literal
 * "null" value; a non-String value fails the cast.
 */
package app.callback

import android.webkit.ValueCallback

/**
 * 返回字符串 null 或 字符串 时 的处理
 */
class NullableStringCallback<T>(val callback: (url: String?) -> Unit): ValueCallback<T> {

    override fun onReceiveValue(t: T) {
        val result = t as String?
        if (result.isNullOrEmpty() || result == "null") {
            callback(null)
        } else {
            callback(result)
        }
    }
}
