/*
 * Runs the supplied action first and then dismisses the given dialog whenever a view is clicked.
 */
package com.garrero.app.dialog

import android.view.View

class UserAgreementConfirmClickListener(
    val dialog: UserAgreementDialog,
    val action: () -> Unit
) : (View) -> Unit {
    override fun invoke(view: View) {
        action()
        dialog.dismiss()
    }
}
