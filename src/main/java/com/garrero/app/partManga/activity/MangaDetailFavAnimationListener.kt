/*
 * Ends the favorite animation on the manga detail screen by showing the static iconFav again and
 * hiding the Lottie animIconView. Only the end callback acts, so start, repeat and cancel leave
 * the views as they are.
 */
package com.garrero.app.partManga.activity

import android.animation.Animator
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.garrero.app.R
import com.lib.libcommon.util.hide as gone
import com.lib.libcommon.util.show as visible
class MangaDetailFavAnimationListener(private val activity: MangaDetailActivity) : Animator.AnimatorListener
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
