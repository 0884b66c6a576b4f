/*
 * On every frame, this update listener passes the animator's value to the fragment's colour
 * evaluator and sets the resulting colour on the text view.
 */
package app.home.tab2

import android.animation.ValueAnimator
import android.widget.TextView
import com.garrero.app.partHome.fragment.DiscoverFragment

// Interpolates the text colour of a tab between two colours.
class TabColorAnimator(
    val fragment: DiscoverFragment,
    val view: TextView,
    val startColor: Int,
    val endColor: Int
): ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        // This requires Float values, and a null animation throws.
        val progress = animation!!.animatedValue as Float
        view.setTextColor(fragment.colorEvaluator.evaluate(
            progress,
            startColor,
            endColor
        ) as Int)
    }
}
