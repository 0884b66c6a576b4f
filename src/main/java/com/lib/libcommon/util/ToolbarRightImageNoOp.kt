/*
 * Zero-argument function that does nothing, available as INSTANCE.
 */
package com.lib.libcommon.util

// 右侧图片按钮默认的空回调
class ToolbarRightImageNoOp : () -> Unit {

    override fun invoke() {

    }

    companion object {
        val INSTANCE = ToolbarRightImageNoOp()
    }
}
