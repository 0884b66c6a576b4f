/*
 * Dialog that asks for a captcha: confirm passes the typed text to the callback set through
 * setClickListener and then dismisses, cancel only dismisses, and each show clears the field.
 */
package com.garrero.app.dialog

import android.content.Context
import android.widget.LinearLayout
import com.lib.libcommon.util.setClickListener
import com.garrero.app.R
import com.garrero.app.dialog.base.BaseDialog
import com.garrero.app.dialog.base.DialogInfo
import kotlinx.android.synthetic.main.layout_dialog_input_captcha.view.*

@DialogInfo(height = LinearLayout.LayoutParams.WRAP_CONTENT,
    width = 284,
    layoutId = R.layout.layout_dialog_input_captcha)
class CaptchaDialog(ctx: Context) : BaseDialog(ctx, 0) {
    fun setClickListener(onConfirm: (String) -> Unit) {
        this.dialogView.confirmBtn.setClickListener {
            onConfirm(dialogView.captchaEdit.text.toString())
            dismiss()
        }
        dialogView.cancelBtn.setClickListener {
            dismiss()
        }
    }

    override fun show() {
        super.show()

        // Cleared after super.show() so that a reused dialog never shows the previous entry.
        dialogView.captchaEdit.setText("")
    }
}
