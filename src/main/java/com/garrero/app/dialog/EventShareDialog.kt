/*
 * Shows a cancelable dialog inviting the user to join a group. The join button opens WebActivity
 * on a link built from two string resources and then closes the dialog, while the close button and
 * the root layout only dismiss it.
 */
package com.garrero.app.dialog

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.garrero.app.R
import com.garrero.app.dialog.base.BaseDialog
import com.garrero.app.dialog.base.DialogInfo
import com.garrero.app.partGeneral.activity.WebActivity
import com.lib.libcommon.util.getString as resString
import com.lib.libcommon.util.click as debounceClick
@DialogInfo(
    layoutId = R.layout.dialog_event_share,
    width = 323,
    height = ViewGroup.LayoutParams.WRAP_CONTENT
)
class EventShareDialog(val ctx: Context) : BaseDialog(ctx, 0) {

    init {
        setCancelable(true)
        rootView.findViewById<View>(R.id.btnJoin).debounceClick {
            val title = resString(R.string.joinOurGroup)
            // The link is the SDK's base link string with the app's social link string appended
            // directly, with no separator added.
            val url = resString(com.lib.libsdk.R.string.baseUrlLink) + resString(R.string.socialLink)
            val intent = Intent(ctx, WebActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("type", "url")
            intent.putExtra("url", url)
            ctx.startActivity(intent)
            // Dismissing right after startActivity leaves no dialog behind when the user returns
            // from the web page.
            dismiss()
        }
        rootView.findViewById<ImageView>(R.id.btnClose).debounceClick {
            dismiss()
        }
        // Taps on the root layout dismiss too, so they behave like a tap outside the dialog.
        rootView.findViewById<ConstraintLayout>(R.id.coordinatorLayout).debounceClick {
            dismiss()
        }
    }
}
