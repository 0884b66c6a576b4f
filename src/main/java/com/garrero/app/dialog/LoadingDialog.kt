/*
 * Loading dialog that plays an animation asset with optional text: show starts the animation,
 * dismiss cancels it, and setLoadingText can change or hide the text at any time.
 */
package com.garrero.app.dialog

import android.app.Activity
import android.view.WindowManager
import com.lib.libcommon.util.hide
import com.lib.libcommon.util.show
import com.garrero.app.R
import com.garrero.app.dialog.base.BaseDialog
import com.garrero.app.dialog.base.DialogInfo
import kotlinx.android.synthetic.main.layout_dialog_loading.view.*

@DialogInfo(height = 120,
    width = 120,
    layoutId = R.layout.layout_dialog_loading)
class LoadingDialog(
    activity: Activity,
    loadingText : String? = null, val cancelable : Boolean = true):
    BaseDialog(activity, R.style.WhiteDialog) {

    init {
        dialogView.animView.setAnimation("dialog_loading.json")
        // Any non-null text is shown here, even an empty one, whereas setLoadingText hides empty
        // text.
        if(loadingText != null) {
            dialogView.txtLoading.show()
            dialogView.txtLoading.text = loadingText
        }
        setCancelable(cancelable)
    }

    fun setLoadingText(text: String?) {
        if(text == null || text.isEmpty()) {
            dialogView.txtLoading.hide()
        } else {
            dialogView.txtLoading.show()
            dialogView.txtLoading.text = text
        }
    }

    override fun dismiss() {
        super.dismiss()
        dialogView.animView.cancelAnimation()
    }


    // Read only in show(), so it must be set before showing; when true, the window is made
    // non-focusable, and the flag is never cleared afterwards.
    var dimBehind = false
    override fun show() {
        // Returning early keeps a repeated show() from restarting the animation.
        if(this.isShowing) return
        if(dimBehind) {
            window?.apply {
                setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            }
        }
        super.show()

        dialogView.animView.playAnimation()
    }
}
