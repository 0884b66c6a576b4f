/*
 * Handles taps on a comment's like control. Users without login info are sent to the login screen,
 * and others toggle the like through the activity and presenter. When the resulting state is
 * liked, the static icon is swapped for a Lottie animation whose end listener swaps it back.
 */
package com.garrero.app.partManga.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.garrero.app.R
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.partManga.bean.CommentListMainBean
import com.lib.libcommon.util.invisible
import com.lib.libcommon.util.show as visible
import app.cache.AppCache

class MangaCommentDetailLikeClickListener(
    val activity: MangaCommentDetailActivity,
    private val comment: CommentListMainBean
) : (View) -> Unit
{
    override fun invoke(it: View)
    {
        // A user with no userInfoBO counts as logged out.
        if (AppCache.userCache.getUser()?.userInfoBO == null)
        {
            // not logged in: open the login screen
            val context: Activity = activity
            if (AppCache.userCache.getUser()?.userInfoBO == null)
            {
                context.startActivity(Intent(context, LoginActivity::class.java))
            }
        }
        else
        {
            // Taps while the like animation is still playing are ignored, so a toggle cannot start
            // mid-animation.
            if (!activity.findViewById<LottieAnimationView>(R.id.animLike).isAnimating)
            {
                activity.updateLike(!comment.liked, comment)
                // comment.liked is read after updateLike, so the state left by that call is what
                // gets sent. A missing id is sent as "0".
                activity.presenter.sendCommentLike(activity.mangaId, comment.id ?: "0", comment.liked)
                if (comment.liked)
                {
                    activity.findViewById<ImageView>(R.id.imgLike).invisible()
                    activity.findViewById<LottieAnimationView>(R.id.animLike).visible()
                    activity.findViewById<LottieAnimationView>(R.id.animLike).playAnimation()
                    // Clearing old listeners before adding the new one keeps exactly one end
                    // listener per playback, so repeated likes don't stack restores.
                    activity.findViewById<LottieAnimationView>(R.id.animLike).removeAllAnimatorListeners()
                    activity.findViewById<LottieAnimationView>(R.id.animLike).addAnimatorListener(CommentLikeAnimationListener(this))
                }
            }
        }
    }
}
