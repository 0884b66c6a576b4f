/*
 * Restores the static like icon once the like animation finishes, by hiding the Lottie view
 * animLike and showing imgLike again. MangaCommentDetailLikeClickListener attaches it right after
 * playback starts, and it reaches the views through that listener's activity.
 */
package com.garrero.app.partManga.activity

import android.animation.Animator
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.garrero.app.R
import com.lib.libcommon.util.hide as gone
import com.lib.libcommon.util.show as visible
class CommentLikeAnimationListener(private val owner: MangaCommentDetailLikeClickListener) : Animator.AnimatorListener
{
    override fun onAnimationEnd(animation: Animator?)
    {
        owner.activity.findViewById<LottieAnimationView>(R.id.animLike).gone()
        owner.activity.findViewById<ImageView>(R.id.imgLike).visible()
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
