/*
 * Empty zero-argument callback, meant to be shared through INSTANCE.
 */
package com.lib.libcommon.util

// 右侧按钮默认的空回调
class ToolbarRightButtonNoOp : () -> Unit {
    override fun invoke() {

    }

    companion object {
        val INSTANCE = ToolbarRightButtonNoOp()
    }
}
