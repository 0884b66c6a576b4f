/*
 * Wraps a no-argument action as a View handler; the clicked view is ignored.
 */
package com.lib.libcommon.util

import android.view.View

// 点击View时执行不带参数的action
class ToolbarRightImageClick(res: Int, private val action: () -> Unit) : (View) -> Unit {

    override fun invoke(view: View) {
        action.invoke()
    }
}
