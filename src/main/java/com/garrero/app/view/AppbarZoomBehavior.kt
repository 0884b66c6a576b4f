/*
 * Lets the user stretch an AppBarLayout by pulling down while it is fully expanded. Touch
 * pre-scroll steps become a ratio between 1 and 1.5, which is passed to myCallback, and the
 * returned value becomes the bar's bottom. When the nested scroll stops, an animator carries the
 * ratio back to 1 and applies the callback on each frame; a new drag cancels that animator.
 */
package com.garrero.app.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.appbar.AppBarLayout

/** AppBarLayout 展开时继续下拉: 按下拉比例回调 myCallback 放大封面, 松手后回弹 */
class AppbarZoomBehavior(context: Context, attrs: AttributeSet?) : AppBarLayout.Behavior(context, attrs) {
    interface OnViewDragListener {
        /** @return AppBarLayout 新的 bottom */
        fun onChange(originalMovableYRatio: Float): Int
    }

    var myCallback: OnViewDragListener? = null
    private var ratio = 1f
    private var animator: ValueAnimator? = null

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // Stretching applies only to touch scrolls, and only while the bar is already stretched or
        // when pulling down (dy < 0) with the offset at 0, that is, fully expanded; every other
        // case falls through to the normal behavior.
        if (myCallback != null && type == ViewCompat.TYPE_TOUCH && (ratio > 1f || dy < 0 && topAndBottomOffset == 0)) {
            animator?.cancel()
            // Each pixel of drag moves the ratio by half a pixel over the bar height: with height
            // 400 and dy -40, the ratio goes from 1 to 1.05. Scrolling up shrinks it again, but
            // never below 1.
            ratio = (ratio - dy / child.height.toFloat() / 2).coerceIn(1f, 1.5f)
            zoom(child)
            // Consuming all of dy keeps the scrolling child from also moving while the bar
            // stretches.
            consumed[1] = dy
            return
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, abl: AppBarLayout, target: View, type: Int) {
        super.onStopNestedScroll(coordinatorLayout, abl, target, type)
        if (ratio > 1f) {
            // Runs only when the bar is still stretched; the animator is kept so a new drag can
            // cancel it.
            animator = ValueAnimator.ofFloat(ratio, 1f).setDuration(200).apply {
                addUpdateListener {
                    ratio = it.animatedValue as Float
                    zoom(abl)
                }
                start()
            }
        }
    }

    private fun zoom(child: AppBarLayout) {
        myCallback?.let { child.bottom = it.onChange(ratio) }
    }
}
