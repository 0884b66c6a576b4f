/*
 * Once registered on the view's tree observer, action fires a single time, at the next global
 * layout pass.
 */
package com.lib.libcommon.util

import android.view.View
import android.view.ViewTreeObserver

// 在onGlobalLayout回调时移除监听器自身，再执行action
class OnceAfterLayoutListener(private val view: View, private val action: () -> Unit) :
    ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        action.invoke()
    }
}
