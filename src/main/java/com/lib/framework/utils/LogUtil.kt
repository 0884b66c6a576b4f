/*
 * A thin wrapper over android.util.Log; calls without a tag use "LogUtil".
 */
package com.lib.framework.utils

import android.util.Log

object LogUtil {
    private const val TAG = "LogUtil"

    fun d(msg: String) = d(TAG, msg)

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun wtf(msg: String) {
        Log.wtf(TAG, msg)
    }
}
