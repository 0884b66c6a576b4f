package com.garrero.app.partManga.activity

import android.animation.Animator
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.garrero.app.R
import lib.common.view.ext.gone
import lib.common.view.ext.visible

class MangaDetailActivitySetFavClosure(private val activity: MangaDetailActivity) : Animator.AnimatorListener
{
    override fun onAnimationEnd(animation: Animator?)
    {
        activity.findViewById<ImageView>(R.id.iconFav).visible()
        activity.findViewById<LottieAnimationView>(R.id.animIconView).gone()
    }

    override fun onAnimationCancel(animation: Animator?)
    {
    }

    override fun onAnimationStart(animation: Animator?)
    {
    }

    override fun onAnimationRepeat(animation: Animator?)
    {
    }
}
