/*
 * Handles a tap on a comment's like control. A user without login info is sent to LoginActivity
 * and nothing changes. Otherwise, unless the like animation is still playing, it flips the bean's
 * liked flag and count, redraws through the adapter with itemHolder, and reports the new state to
 * the adapter's listener. On a new like it plays the Lottie animation on holder with a freshly
 * attached listener.
 */
package com.garrero.app.partManga.adapter

import android.content.Intent
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder
import com.garrero.app.R
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.partManga.bean.CommentListMainBean
import app.cache.AppCache
import com.lib.libcommon.util.invisible
import com.lib.libcommon.util.show as visible
/**
 * CommentAdapter - 点赞点击辅助类
 */
class CommentAdapterLikeClickListener(
    val holder: EasyRVHolder,
    val adapter: CommentAdapter,
    val bean: CommentListMainBean,
    val itemHolder: EasyRVHolder
) : (View) -> Unit {
    override fun invoke(view: View) {
        if (AppCache.userCache.getUser()?.userInfoBO == null) {
            val activity = adapter.activity
            if (AppCache.userCache.getUser()?.userInfoBO == null) {
                activity.startActivity(Intent(activity, LoginActivity::class.java))
            }
            return
        }

        // Taps during a running animation are dropped, so the state cannot flip back
        // mid-animation.
        if ((holder.getView(R.id.animLike) as LottieAnimationView).isAnimating) {
            return
        }

        val isLike = !bean.liked
        if (bean.liked != isLike) {
            // Example: liked false with likeCount 5 becomes liked true with likeCount 6, and
            // another tap returns it to false and 5.
            bean.likeCount += if (isLike) 1 else -1
            bean.liked = isLike
        }

        adapter.updateLikeView(itemHolder, isLike, bean)
        // The listener gets the already-updated state, and a bean without an id is reported as
        // "0".
        adapter.clickListener?.likeClick(bean.id ?: "0", bean.liked)

        if (bean.liked) {
            (holder.getView(R.id.ivCmtDetailLike) as View).invisible()
            (holder.getView(R.id.animLike) as View).visible()
            (holder.getView(R.id.animLike) as LottieAnimationView).playAnimation()
            (holder.getView(R.id.animLike) as LottieAnimationView).removeAllAnimatorListeners()
            (holder.getView(R.id.animLike) as LottieAnimationView).addAnimatorListener(CommentAdapterLikeAnimationListener(this))
        }
    }
}
