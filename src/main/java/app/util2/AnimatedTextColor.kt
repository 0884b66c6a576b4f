/*
 * An animation update listener that blends the text colour of AnimUtil's view from startColor to
 * endColor.
 */
package app.util2

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.widget.TextView
import com.garrero.app.util.AnimUtil

/**
 * 动画过程中更新 TextView 的颜色
 */
class AnimatedTextColor(
        private val util: AnimUtil,
        private val evaluator: ArgbEvaluator,
        private val startColor: Int,
        private val endColor: Int
) : ValueAnimator.AnimatorUpdateListener {

    /**
     * The animated Float value is the ArgbEvaluator fraction. It must be a Float and util.view
     * must be a TextView, or the casts throw.
     */
    override fun onAnimationUpdate(animator: ValueAnimator) {
        (util.view as TextView).setTextColor(evaluator.evaluate(animator.animatedValue as Float, startColor, endColor) as Int)
    }
}
