/*
 * Shows a full-screen vertical hint over the given activity and places its center button above the
 * navigation bar. The button, and cancelling, both dismiss the dialog, and init wires each
 * dismissal to call the caller's listener through DismissListener.
 */
package com.garrero.app.dialog

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.WindowManager
import com.gyf.immersionbar.ImmersionBar
import com.garrero.app.R
import com.garrero.app.dialog.base.BaseDialog
import com.garrero.app.dialog.base.DialogInfo
import com.lib.libcommon.util.dp as dpToPx
import com.lib.libcommon.util.setMargin as setMargins
import com.lib.libcommon.util.click as setThrottledClick
@DialogInfo(layoutId = R.layout.dialog_manga_vertical, width = WindowManager.LayoutParams.MATCH_PARENT, height = WindowManager.LayoutParams.MATCH_PARENT)
class MangaHintVerticalDialog(act: Activity, listener: () -> Unit) : BaseDialog(act) {

    init {
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val ok = dialogView.findViewById<View>(R.id.center_ok_btn)
        ok?.let {
            val navHeight = ImmersionBar.getNavigationBarHeight(act)
            val dp10 = 10.dpToPx()
            // Only a navigation bar taller than 3 × dp10 pushes the button up by its own height
            // plus 2 × dp10. With dp10 = 30 px, a 120 px bar gives 180; a smaller one gives a flat
            // 150.
            val margin = if (navHeight > dp10*3) navHeight + dp10*2 else dp10*5
            ok.setMargins(bottom = margin)

            it.setThrottledClick{ dismiss() }
        }

        setOnDismissListener(DismissListener(listener))
        setCancelable(true)
    }
    private class DismissListener(private val listener: () -> Unit): DialogInterface.OnDismissListener {
        override fun onDismiss(di: DialogInterface?) {
            listener()
        }
    }
}
