package com.garrero.app.util

import android.view.View
import android.view.WindowInsets

// 窗口插入变化时回调键盘高度 (<= 0 表示键盘收起)
class FormActivityUtilSetActClosure2(private val callback: (Int) -> Unit) : View.OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        callback(insets.systemWindowInsetBottom - insets.stableInsetBottom)
        return v.onApplyWindowInsets(insets)
    }
}
