/*
 * Plays a one-shot Lottie success animation that closes its own dialog. show starts playback
 * capped at 80 percent, the end callback calls dismiss, and dismiss cancels the animation. Because
 * the dialog is not cancelable, the back key and outside taps cannot close it early.
 */
package com.garrero.app.dialog

import android.animation.Animator
import android.app.Activity
import android.view.View
import android.view.WindowManager
import com.airbnb.lottie.LottieAnimationView
import com.garrero.app.R
import com.garrero.app.dialog.base.BaseDialog
import com.garrero.app.dialog.base.DialogInfo
import com.lib.libcommon.util.dp as dpToPx
import com.lib.libcommon.util.setMargin as setMargins
import com.lib.libcommon.util.setSize
@DialogInfo(layoutId = R.layout.dialog_recharge_success, width = 250, height = 400)
class RechargeSuccessDialog(ctx: Activity) : BaseDialog(ctx) {

    init {
        (dialogView.findViewById<LottieAnimationView>(R.id.animView).parent as View).setSize(width = WindowManager.LayoutParams.MATCH_PARENT, height = WindowManager.LayoutParams.MATCH_PARENT)
        // Images referenced by the animation JSON are loaded from the images/ folder of the app's
        // assets.
        dialogView.findViewById<LottieAnimationView>(R.id.animView).imageAssetsFolder = "images/"
        dialogView.findViewById<LottieAnimationView>(R.id.animView).setAnimation("recharge_success.json")
        dialogView.findViewById<LottieAnimationView>(R.id.animView).speed = 1f
        // Zero repeats means the animation plays once, so onAnimationEnd fires once per show.
        dialogView.findViewById<LottieAnimationView>(R.id.animView).repeatCount = 0
        dialogView.findViewById<LottieAnimationView>(R.id.animView).setMargins(bottom = 150.dpToPx())
        dialogView.findViewById<LottieAnimationView>(R.id.animView).addAnimatorListener(object: Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {

            }
            // The animation ending is what closes the dialog, since the user cannot cancel it.
            override fun onAnimationEnd(animation: Animator?) {
                dismiss()
            }
            override fun onAnimationCancel(animation: Animator?) {

            }
            override fun onAnimationRepeat(animation: Animator?) {

            }
        })

        setCancelable(false)
    }

    override fun dismiss() {
        super.dismiss()
        // Stops playback when dismiss is called before the animation has reached its end.
        dialogView.findViewById<LottieAnimationView>(R.id.animView).cancelAnimation()
    }

    override fun show() {
        // Returning early on a second show keeps it from restarting an animation already in
        // progress.
        if (isShowing) return
        super.show()
        // Playback stops at 80 percent of the animation. Reaching that point counts as the end and
        // triggers dismiss.
        dialogView.findViewById<LottieAnimationView>(R.id.animView).setMaxProgress(0.8f)
        dialogView.findViewById<LottieAnimationView>(R.id.animView).playAnimation()
    }

}
