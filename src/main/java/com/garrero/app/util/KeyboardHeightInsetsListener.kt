/*
 * Estimates keyboard height as the bottom window inset minus the stable inset, and calls back only
 * when it differs from the last value, which starts at 0.
 */
package com.garrero.app.util

import android.view.View
import android.view.WindowInsets

// 窗口插入变化时, 键盘高度有变才回调 (<= 0 表示键盘收起)
class KeyboardHeightInsetsListener(private val callback: (Int) -> Unit) : View.OnApplyWindowInsetsListener {

    private var keyboardHeight = 0

    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        val height = insets.systemWindowInsetBottom - insets.stableInsetBottom
        if (height != keyboardHeight) {
            keyboardHeight = height
            callback(height)
        }
        // The insets are still passed on to the view's default handling.
        return v.onApplyWindowInsets(insets)
    }
}
