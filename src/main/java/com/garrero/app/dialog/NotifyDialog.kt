/*
 * Fills a notice dialog at construction with the given title, optional message and confirm-button
 * text, and makes it cancelable. No click handler is attached to the confirm button here.
 */
package com.garrero.app.dialog

import android.content.Context
import android.view.WindowManager
import android.widget.TextView
import com.garrero.app.R
import com.garrero.app.dialog.base.BaseDialog
import com.garrero.app.dialog.base.DialogInfo
import com.lib.libcommon.util.hide as gone
import com.lib.libcommon.util.show as visible
@DialogInfo(layoutId = R.layout.dialog_notify, width = 284, height = WindowManager.LayoutParams.WRAP_CONTENT)
class NotifyDialog(ctx: Context, private val title: String, private val message: String?, private val confirmText: String): BaseDialog(ctx, 0) {

    init {
        dialogView.findViewById<TextView>(R.id.dialogTitle).text = title
        // A null or empty message hides the message view instead of leaving a blank gap. Any other
        // value makes the view visible again and sets its text.
        if (message.isNullOrEmpty()) {
            dialogView.findViewById<TextView>(R.id.dialogMsg).gone()
        } else {
            dialogView.findViewById<TextView>(R.id.dialogMsg).visible()
            dialogView.findViewById<TextView>(R.id.dialogMsg).text = message
        }
        dialogView.findViewById<TextView>(R.id.confirmBtn).text = confirmText
        setCancelable(true)
    }

}
