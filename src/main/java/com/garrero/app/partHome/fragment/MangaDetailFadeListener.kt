package com.garrero.app.partHome.fragment

import android.animation.ValueAnimator
import android.view.View

// DailyFragment's card change: the new manga details fade in over the old ones
class MangaDetailFadeListener(private val topView: View, private val bottomView: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Float values. At progress 0.3, the top is at alpha 0.3 and the
        // bottom at 0.7.
        val progress = animation.animatedValue as Float
        topView.alpha = progress
        bottomView.alpha = 1f - progress
    }
}
