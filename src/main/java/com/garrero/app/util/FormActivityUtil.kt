/*
 * Sets form windows to resize for the keyboard and to start with it hidden; lightMode also asks
 * for dark status bar icons.
 */
package com.garrero.app.util

import android.app.Activity
import android.view.View
import android.view.WindowManager

// 表单页窗口设置: 键盘弹出时调整布局
object FormActivityUtil {

    fun initForm(activity: Activity) {
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    fun setup(activity: Activity) = initForm(activity)

    /** 浅色状态栏(深色图标) */
    fun lightMode(activity: Activity) {
        initForm(activity)
        val decor = activity.window.decorView
        // OR-ing the flag keeps the flags already set on the decor view.
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
