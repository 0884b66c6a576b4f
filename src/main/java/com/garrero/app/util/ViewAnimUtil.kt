/*
 * Fades a view in from alpha 0 to 1, or out to 0, using its ViewPropertyAnimator; fading out also
 * sets the view to GONE when the animation ends.
 */
package com.garrero.app.util

import android.view.View

// 淡入淡出
object ViewAnimUtil {

    @JvmStatic
    fun fadeIn(view: View, duration: Long) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        // setListener(null) drops any listener left on this view's shared animator by an earlier
        // animation.
        view.animate().alpha(1f).setDuration(duration).setListener(null).start()
    }

    @JvmStatic
    fun fadeOut(view: View, duration: Long) {
        view.animate().alpha(0f).setDuration(duration).withEndAction { view.visibility = View.GONE }.start()
    }
}
