/*
 * Zero-argument function with an empty body, reused via INSTANCE.
 */
package com.lib.libcommon.util

// 返回按钮默认的空点击回调
class ToolbarBackNoOp : () -> Unit {
    override fun invoke() {

    }

    companion object {
        val INSTANCE = ToolbarBackNoOp()
    }
}
