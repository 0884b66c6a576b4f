/*
 * Animator listener that acts only in its end callback, where it hides animLike and shows
 * ivCmtDetailLike through the click action's holder; cancel, repeat and start do nothing.
 */
package com.garrero.app.partManga.adapter

import android.animation.Animator
import android.view.View
import com.lib.libcommon.util.ViewUtils
import com.garrero.app.R

class CommentAdapterLikeAnimationListener(val clickAction: CommentAdapterLikeClickListener) :
    Animator.AnimatorListener {

    override fun onAnimationCancel(animation: Animator?) {}

    override fun onAnimationEnd(animation: Animator?) {
        // show the static like icon again once the animation is over
        ViewUtils.gone(clickAction.holder.getView<View>(R.id.animLike))
        ViewUtils.visible(clickAction.holder.getView<View>(R.id.ivCmtDetailLike))
    }

    override fun onAnimationRepeat(animation: Animator?) {}

    override fun onAnimationStart(animation: Animator?) {}
}
