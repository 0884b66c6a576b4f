/*
 * Every show variant ends in make, which cancels the toast currently held and shows a new one, so
 * only the latest toast stays on screen. When appProvider is set, it builds the toast from the
 * message text and duration; otherwise a standard toast is made from the application context.
 */
package com.lib.framework.utils

import android.widget.Toast
import androidx.annotation.StringRes
import com.lib.framework.BaseApplication

/**
 * Toast 工具: 同一时间只显示一个 toast; appProvider 提供自定义样式的 toast
 */
object ToastUtil {
    var appProvider: ((String, Int) -> Toast)? = null
    var toast: Toast? = null

    val instance: ToastUtil
        get() = this

    fun show(msg: CharSequence?) = make(msg, Toast.LENGTH_SHORT)

    /**
     * Resolves the string resource through the application context and shows it for the short
     * duration.
     */
    fun show(@StringRes res: Int) = show(BaseApplication.context.getString(res))

    fun showRes(@StringRes res: Int) = show(res)

    fun toastShort(@StringRes res: Int) = show(res)

    fun toast(@StringRes res: Int) = show(res)

    fun toast(msg: CharSequence?) = show(msg)

    fun showToast(@StringRes res: Int) = show(res)

    fun showToast(msg: CharSequence?) = show(msg)

    fun showShort(@StringRes res: Int) = show(res)

    fun short(msg: CharSequence?) = show(msg)

    fun s(@StringRes res: Int) = show(res)

    fun showLong(msg: CharSequence?) = make(msg, Toast.LENGTH_LONG)

    private fun make(msg: CharSequence?, duration: Int) {
        toast?.cancel()
        // toString is applied to the message, so a null message reaches appProvider as the text
        // "null".
        toast = appProvider?.invoke(msg.toString(), duration) ?: Toast.makeText(BaseApplication.context, msg, duration)
        toast?.show()
    }
}
