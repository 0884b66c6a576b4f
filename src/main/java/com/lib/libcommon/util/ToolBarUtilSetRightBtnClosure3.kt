/*
 * A do-nothing zero-argument function, shared through its INSTANCE singleton.
 */
package com.lib.libcommon.util

// 右侧按钮默认的空回调
class ToolBarUtilSetRightBtnClosure3 : () -> Unit {

    override fun invoke() {

    }

    companion object {
        val INSTANCE = ToolBarUtilSetRightBtnClosure3()
    }
}
