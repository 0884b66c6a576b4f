/*
 * Base for annotated dialogs: during construction it reads the subclass's DialogInfo, inflates
 * that layout into dialogView, and sizes the window from it. Because this runs in the base
 * initializer, subclass init blocks can use dialogView directly.
 */
package com.garrero.app.dialog.base

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.lib.libcommon.util.dp as dimenPx
import com.lib.libcommon.util.inflate
open class BaseDialog(context: Context, styleId: Int = 0) : Dialog(context, styleId) {
    lateinit var dialogView: View
    val rootView: View get() = dialogView
    val contentView: View get() = dialogView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The subclass must carry DialogInfo as its first runtime annotation. Otherwise indexing
        // or the cast throws during construction.
        val info = this::class.annotations[0] as DialogInfo
        dialogView = getContext().inflate(info.layoutId)
        setContentView(dialogView)

        val window = getWindow()!!
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val attr = window.attributes
        // The two layout constants are passed through unchanged. Any other value is treated as dp
        // and converted, so a width of 284 becomes 284 dp in pixels.
        attr.width =
            if (info.width == ViewGroup.LayoutParams.WRAP_CONTENT || info.width == ViewGroup.LayoutParams.MATCH_PARENT) info.width else info.width.dimenPx
        attr.height =
            if (info.height == ViewGroup.LayoutParams.WRAP_CONTENT || info.height == ViewGroup.LayoutParams.MATCH_PARENT) info.height else info.height.dimenPx
        window.attributes = attr
    }
}
