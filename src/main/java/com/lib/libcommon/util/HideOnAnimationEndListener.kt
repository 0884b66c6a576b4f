/*
 * Hides the given view through ViewUtils.hide each time the watched animation ends, while start
 * and repeat events do nothing.
 */
package com.lib.libcommon.util

import android.view.View
import android.view.animation.Animation

import com.lib.libcommon.util.ViewUtils

class HideOnAnimationEndListener(private val view: View) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {
    }

    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        ViewUtils.hide(view)
    }
}
