/*
 * Finds R.id.toolbar once when built from an activity, then edits its title and right-hand button.
 * If the layout has no toolbar, or the toolbar lacks a matching child, the calls do nothing.
 * Setters return this so they can be chained.
 */
package com.lib.libcommon.util

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import com.lib.libcommon.R

// 页面标题栏（布局里的 R.id.toolbar）
class ToolBarUtil(activity: Activity) {

    val toolbar: Toolbar? = activity.findViewById(R.id.toolbar)

    fun setTitle(title: String?): ToolBarUtil {
        // The title view is looked up inside the toolbar on each call.
        toolbar?.findViewById<TextView>(R.id.toolbarTitle)?.text = title
        return this
    }

    fun setRightImgBtn(@DrawableRes res: Int, action: () -> Unit = ToolbarRightImageNoOp.INSTANCE): ToolBarUtil {
        toolbar?.findViewById<ImageView>(R.id.imgRight)?.apply {
            show()
            setImageResource(res)
            // The image and its text label get the same action, each through its own throttled
            // listener.
            click(callback = ToolbarRightImageClick(res, action))
        }
        // 图片按钮旁的文字说明，点击同图片按钮
        toolbar?.findViewById<TextView>(R.id.imgRightText)?.apply {
            show()
            click(callback = ToolbarRightImageClick(res, action))
        }
        return this
    }
}
