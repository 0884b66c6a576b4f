/*
 * Shows a non-cancelable agreement prompt whose message holds two clickable links, one opening the
 * privacy policy and one opening the user agreement. Tapping the confirm button closes the dialog.
 * Tapping the first refusal swaps the prompt to a second stage with new texts, where a further
 * refusal exits the whole app. All setup runs in the init block, which depends on BaseDialog
 * having already inflated dialogView from the class annotation.
 */
package com.garrero.app.dialog

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garrero.app.R
import com.garrero.app.dialog.base.BaseDialog
import com.garrero.app.dialog.base.DialogInfo
import app.base.ActivityStackManager
import com.lib.libcommon.util.click
import com.lib.libcommon.util.getColor as colorOf
import com.lib.libcommon.util.getString
import com.lib.libcommon.util.hide
import com.lib.libcommon.util.click as setClickAction
import app.util2.Navigator

@DialogInfo(layoutId = R.layout.dialog_user_agreement, width = 284, height = ViewGroup.LayoutParams.WRAP_CONTENT)
class UserAgreementDialog(val ctx: Context) : BaseDialog(ctx, 0) {
    init {
        // The spans below use fixed character ranges, 56–62 and 63–69, so they only cover the
        // intended words while this string keeps that exact wording. setSpan throws if an end
        // index exceeds the string length.
        val spannableStr = SpannableString(getString(R.string.userAgreement01))
        spannableStr.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                Navigator.openPrivacyPolicy(ctx)
            }

            // Overriding updateDrawState without calling super replaces the default link look, so
            // the text is recolored but gets no underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = colorOf(R.color.colorPrimary)
            }
        }, 56, 62, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        spannableStr.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                Navigator.openUserAgreement(ctx)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = colorOf(R.color.colorPrimary)
            }
        }, 63, 69, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        dialogView.findViewById<TextView>(R.id.dialogMsg).text = spannableStr
        // Without LinkMovementMethod, taps on the TextView never reach the ClickableSpan handlers.
        dialogView.findViewById<TextView>(R.id.dialogMsg).movementMethod = LinkMovementMethod.getInstance()
        dialogView.findViewById<TextView>(R.id.confirmBtn).text = getString(R.string.Agree)
        dialogView.findViewById<TextView>(R.id.cancelBtn).text = getString(R.string.Disagree)
        // Back presses and outside taps cannot close the dialog, so the user must pick one of the
        // two buttons.
        setCancelable(false)

        // The first refusal rewrites the dialog in place and then replaces this button's own
        // handler, so a second tap on it exits the app instead of repeating this block.
        dialogView.findViewById<TextView>(R.id.cancelBtn).click {
            dialogView.findViewById<TextView>(R.id.dialogTitle).hide()
            dialogView.findViewById<TextView>(R.id.dialogMsg).text = getString(R.string.userAgreement03)
            dialogView.findViewById<TextView>(R.id.confirmBtn).text = getString(R.string.Retrieve)
            dialogView.findViewById<TextView>(R.id.cancelBtn).text = getString(R.string.Exit)
            dialogView.findViewById<TextView>(R.id.dialogMsg).setClickAction {}
            dialogView.findViewById<TextView>(R.id.cancelBtn).click {
                ActivityStackManager.exitApp()
            }
        }

        // This handler is set only once, so the confirm button still just dismisses after the
        // second stage relabels it.
        dialogView.findViewById<TextView>(R.id.confirmBtn).click {
            dismiss()
        }

    }
}
