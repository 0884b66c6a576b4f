/*
 * Two-button dialog with a title, an optional message and labelled buttons, all bound once in
 * init; the confirm and cancel callbacks set through setClickListener run before the dialog
 * dismisses itself.
 */
package com.garrero.app.dialog

import android.content.Context
import android.widget.LinearLayout
import androidx.annotation.StringRes
import com.lib.libcommon.util.getString
import com.lib.libcommon.util.hide
import com.lib.libcommon.util.setClickListener
import com.lib.libcommon.util.show
import com.garrero.app.R
import com.garrero.app.dialog.base.BaseDialog
import com.garrero.app.dialog.base.DialogInfo
import kotlinx.android.synthetic.main.layout_dialog_default.view.*

@DialogInfo(height = LinearLayout.LayoutParams.WRAP_CONTENT,
    width = 284,
    layoutId = R.layout.layout_dialog_default)
class DefaultDialog(ctx: Context,
                    val title: String,
                    val msg: String?,
                    val confirmText: String,
                    val cancelText: String): BaseDialog(ctx, 0) {
    // Resolves the string resources first; passing -1 for msg gives a null message, which init
    // then hides.
    constructor(ctx: Context,
                @StringRes title: Int,
                @StringRes msg: Int,
                @StringRes confirm: Int,
                @StringRes cancel: Int): this(ctx, getString(title), if(msg == -1) null else getString(msg), getString(confirm), getString(cancel))

    init {
        this.dialogView.dialogTitle.text = title
        // A null message and an empty message both hide the message view.
        if(msg == null || msg.isEmpty()) {
            dialogView.dialogMsg.hide()
        } else {
            dialogView.dialogMsg.show()
            this.dialogView.dialogMsg.text = msg
        }
        this.dialogView.confirmBtn.text = confirmText
        this.dialogView.cancelBtn.text = cancelText
        // Because the dialog is cancelable, the back key can close it without going through
        // cancelBtn, and onCancel then does not run.
        setCancelable(true)
    }
    // onCancel defaults to a no-op, and each callback runs before dismiss().
    fun setClickListener(onConfirm: () -> Unit, onCancel: () -> Unit = {}) {
         this.dialogView.confirmBtn.setClickListener {
             onConfirm()
             dismiss()
         }
        dialogView.cancelBtn.setClickListener {
            onCancel()
            dismiss()
        }
    }
}
