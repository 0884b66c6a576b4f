/*
 * Runs the caller's action first, then dismisses the given NotifyDialog, on every click.
 */
package com.garrero.app.dialog

import android.view.View

class NotifyDialogConfirmClickListener(private val dialog: NotifyDialog, private val onClick: () -> Unit): (View) -> Unit  {
    override fun invoke(view: View) {
        onClick()
        dialog.dismiss()
    }
}
