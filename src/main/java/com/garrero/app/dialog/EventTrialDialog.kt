/*
 * Cancelable event dialog whose join and close buttons both just dismiss it; its layout and width
 * come from the DialogInfo annotation.
 */
package com.garrero.app.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.lib.libcommon.util.setClickListener
import com.garrero.app.R
import com.garrero.app.dialog.base.BaseDialog
import com.garrero.app.dialog.base.DialogInfo
import kotlinx.android.synthetic.main.layout_dialog_event.view.*

@DialogInfo(height = ViewGroup.LayoutParams.WRAP_CONTENT, width = 375, layoutId = R.layout.layout_dialog_event)
class EventTrialDialog(ctx: Context) : BaseDialog(ctx, 0) {
    var listener: (View) -> Unit = {
    }
    init {
        setCancelable(true)
        // Join does nothing of its own here; like btnClose, it only closes the dialog.
        dialogView.btnJoin.setClickListener {
            dismiss()
        }
        dialogView.btnClose.setClickListener {
            dismiss()
        }
    }
}
