/*
 * Builds and plays animations for one view in two ways. Instance builders each add a ValueAnimator
 * for width, height, text size or text colour to a shared list and return the same AnimUtil so
 * calls chain; startAnimations then plays the list together and reports the end through
 * AnimEndListener. A zero duration makes the size builders apply their final value at once and
 * makes startAnimations report the end without playing anything. The companion's translate helpers
 * all forward to move, and animateAlpha forwards to fadeView.
 */
package com.garrero.app.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import app.util2.AnimatedTextColor
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.TextView
import com.lib.libcommon.util.ViewUtils
import com.lib.framework.utils.ScreenUtils

class AnimUtil(val view: View?, private val durationMs: Long) {

    /**
     * Animators accumulate here and nothing removes them, so a second startAnimations plays every
     * animator added so far again.
     */
    private val animatorList by lazy {
        ArrayList<Animator>()
    }

    /**
     * Read when each animator is built, so set it before the builder calls it should affect; the
     * companion helpers do not use it.
     */
    var interpolator: Interpolator = AccelerateDecelerateInterpolator()

    private val screenWidth by lazy {
        ScreenUtils.getScreenWidth()
    }

    /**
     * Width steps from from to width in pixels, and each frame's float is truncated, e.g. 120.7
     * sets 120. A null view is a no-op, and a zero duration sets the final width at once without
     * adding an animator.
     */
    fun animateWidth(from: Int, width: Int): AnimUtil {
        if (view == null) {
            return this
        }
        if (durationMs == 0L) {
            val layoutParams = view.layoutParams
            layoutParams.width = width
            view.layoutParams = layoutParams
            return this
        }
        val animator = ValueAnimator.ofFloat(
            from.toFloat(),
            width.toFloat()
        )
        animator.setTarget(view)
        animator.interpolator = this.interpolator
        animator.duration = durationMs
        // Reassigning the params object, not just changing its field, is what makes the view
        // request a new layout on each frame.
        animator.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Float
            val layoutParams = view.layoutParams
            layoutParams.width = value.toInt()
            view.layoutParams = layoutParams
        }
        animatorList.add(animator)
        return this
    }

    fun animateHeight(from: Int, height: Int): AnimUtil {
        if (view == null) {
            return this
        }
        if (durationMs == 0L) {
            val layoutParams = view.layoutParams
            layoutParams.height = height
            view.layoutParams = layoutParams
            return this
        }
        val animator = ValueAnimator.ofFloat(
            from.toFloat(),
            height.toFloat()
        )
        animator.setTarget(view)
        animator.interpolator = interpolator
        animator.duration = durationMs
        animator.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Float
            val layoutParams = view.layoutParams
            layoutParams.height = value.toInt()
            view.layoutParams = layoutParams
        }
        animatorList.add(animator)
        return this
    }

    /**
     * Only a TextView is animated; a null or non-TextView view leaves the list unchanged and
     * returns this.
     */
    fun animateTextSize(from: Float, to: Float): AnimUtil {
        view?.let { v ->
            if (v is TextView) {
                if (durationMs == 0L) {
                    ViewUtils.setTextSize(v, to)
                    return this
                }
                val animator = ValueAnimator.ofFloat(from, to)
                animator.setTarget(view)
                animator.interpolator = interpolator
                animator.duration = durationMs
                animator.addUpdateListener { valueAnimator ->
                    val value = valueAnimator.animatedValue as Float
                    ViewUtils.setTextSize(v, value)
                }
                animatorList.add(animator)

            }
        }

        return this
    }

    // animates a TextView's colour (DiscoverFragment.animateTab)
    fun textColor(from: Int, to: Int): AnimUtil {
        // Unlike the other builders this checks neither the view nor a zero duration and sets no
        // target: it runs a 0-to-1 fraction and leaves each frame to AnimatedTextColor, which gets
        // this AnimUtil, an ArgbEvaluator and both colours. With a zero duration startAnimations
        // returns before playing it.
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.interpolator = interpolator
        animator.duration = durationMs
        animator.addUpdateListener(AnimatedTextColor(this, ArgbEvaluator(), from, to))
        animatorList.add(animator)
        return this
    }

    interface AnimEndListener {
        fun animEnd()
    }

    @JvmOverloads
    fun startAnimations(listener: AnimEndListener? = null) {
        if (durationMs == 0L) {
            listener?.animEnd()
            return
        }
        // Cancels only a ViewPropertyAnimator running on the view; animators from an earlier set
        // keep going.
        view?.animate()?.cancel()
        val set = AnimatorSet()
        set.playTogether(animatorList)
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            // AnimatorSet also calls onAnimationEnd after a cancel, so animEnd runs whether the
            // set finishes or is cancelled.
            override fun onAnimationEnd(animation: Animator?) {
                listener?.animEnd()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        })
        set.start()
    }

    companion object {
        // 平移动画, 同 move()
        fun animate(view: View, fromX: Float, toX: Float, fromY: Float, toY: Float, duration: Long,
                    fillAfter: Boolean = true, onStart: () -> Unit = {}, onEnd: () -> Unit = {}) =
            move(view, fromX, toX, fromY, toY, duration, fillAfter, onStart, onEnd)

        /**
         * Starts a TranslateAnimation; type applies to all four coordinates, so with the default
         * RELATIVE_TO_SELF the values are fractions of the view's size, e.g. toX 1f shifts it one
         * full width right. It moves only the drawing, not layout bounds or touch area.
         */
        fun move(
            view: View,
            fromX: Float,
            toX: Float,
            fromY: Float,
            toY: Float,
            duration: Long,
            fillAfter: Boolean = true,
            startCall: () -> Unit = {},
            endCall: () -> Unit = {},
            type: Int = Animation.RELATIVE_TO_SELF,
            interpolator: Interpolator = LinearInterpolator()
        ) {
            // Clearing the old animation's listener before cancelling keeps its end callback from
            // running for the superseded animation.
            view.animation?.setAnimationListener(null)
            view.animation?.cancel()
            val translate = TranslateAnimation(type, fromX, type, toX, type, fromY, type, toY)
            // When false the default stays, and the view snaps back to its laid-out position at
            // the end.
            if (fillAfter) {
                translate.fillAfter = true
            }
            translate.duration = duration
            translate.interpolator = interpolator
            translate.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    endCall()
                }

                override fun onAnimationStart(animation: Animation?) {
                    startCall()
                }
            })
            view.startAnimation(translate)
        }

        // 平移与渐隐动画, 同 move / fadeView
        fun translateAnim(view: View, fromX: Float, toX: Float, fromY: Float, toY: Float, duration: Long,
                          doBefore: () -> Unit = {}, doAfter: () -> Unit = {}) =
            move(view, fromX, toX, fromY, toY, duration, startCall = doBefore, endCall = doAfter)

        fun animate(view: View, fromX: Float, toX: Float, fromY: Float, toY: Float, duration: Long, fillAfter: Boolean = true,
                    onStart: () -> Unit = {}, onEnd: () -> Unit = {}, interpolator: Interpolator = LinearInterpolator()) =
            move(view, fromX, toX, fromY, toY, duration, fillAfter, onStart, onEnd, interpolator = interpolator)

        /**
         * Keeps move's default fillAfter of true and passes no start callback.
         */
        fun slide(view: View, fromX: Float, toX: Float, fromY: Float, toY: Float, duration: Long,
                  interpolator: Interpolator = LinearInterpolator(), onEnd: () -> Unit = {}) =
            move(view, fromX, toX, fromY, toY, duration, endCall = onEnd, interpolator = interpolator)

        /**
         * Returns the companion itself, so AnimUtil.instance.move(...) and AnimUtil.move(...) are
         * the same call.
         */
        val instance get() = this

        fun animateAlpha(view: View, fromAlpha: Float, toAlpha: Float, duration: Long) = fadeView(view, fromAlpha, toAlpha, duration)

        /**
         * Plays an AlphaAnimation with fillAfter false, so the view returns to its own alpha when
         * the fade ends; only a fade to exactly 0f changes visibility at the end, through
         * ViewUtils.hide.
         */
        fun fadeView(view: View, fromAlpha: Float, toAlpha: Float, duration: Long) {
            view.animation?.setAnimationListener(null)
            view.animation?.cancel()
            val alpahAnim = AlphaAnimation(fromAlpha, toAlpha)
            // Exact float comparison: only a target of exactly 1.0f calls ViewUtils.show before
            // the fade starts.
            if (toAlpha == 1.0f) {
                ViewUtils.show(view)
            }
            alpahAnim.fillAfter = false
            alpahAnim.setDuration(duration)
            alpahAnim.interpolator = AccelerateInterpolator()
            alpahAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    if (toAlpha == 0f) {
                        ViewUtils.hide(view)
                    }
                }

                override fun onAnimationStart(animation: Animation?) {

                }
            });
            view.startAnimation(alpahAnim)
        }
    }
}
