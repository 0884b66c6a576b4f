/*
 * A ViewPager nested inside a ViewPager2 that shares drags with the enclosing ViewPager2. On
 * touch-down it blocks the parent. On the first move past the touch slop it decides whether the
 * gesture is mainly vertical or horizontal. For a horizontal drag, it gives input back to the
 * parent only when this pager cannot scroll further in that direction. Vertical drags are not
 * intercepted, so children receive them.
 */
package com.garrero.app.view.viewPager2Child

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

class FixDragViewPager : ViewPager {
    // 方向锁定：true 纵向，false 横向，null 未判定
    private var directionLock: Boolean? = null

    /**
     * Stored as whole pixels. The later differences are computed as down minus current.
     */
    private var downX = 0
    private var downY = 0
    var downP = PointF()
    var curP = PointF()

    /**
     * Kept as a Double and compared against the absolute Int differences below.
     */
    private val touchSlop: Double = ViewConfiguration.get(context).scaledTouchSlop.toDouble()

    /**
     * Walks up to the nearest ViewPager2 ancestor on first use. Stays null when none exists, so
     * parent toggling then has no effect.
     */
    private val parentViewPager: Lazy<ViewPager2?> = lazy {
        // 获取 最近的上层viewpager2
        var v = parent as? View
        while (v != null && v !is ViewPager2) {
            v = v.parent as? View
        }
        v as? ViewPager2
    }

    constructor(context: Context?) : super(context!!) {
    }


    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
    }

    private fun getParentViewPager(): ViewPager2? = parentViewPager.value

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                directionLock = null
                downX = ev.x.toInt()
                downY = ev.y.toInt()
                getParentViewPager()?.isUserInputEnabled = false
            }
            // A second pointer going down, a cancel or a lift clears the lock and lets the parent
            // take input again.
            MotionEvent.ACTION_POINTER_2_DOWN, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                directionLock = null
                getParentViewPager()?.isUserInputEnabled = true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_MOVE) {
            val curX = ev.x.toInt()
            val curY = ev.y.toInt()
            // Positive when the finger moves left, which is the sign canScrollHorizontally expects
            // for scrolling toward later content.
            val xDiff = downX - curX
            val yDiff = downY - curY
            if (directionLock == null) {
                // 判断方向, 取 x和y中 移动大的
                if ((abs(xDiff) >= touchSlop || abs(yDiff) >= touchSlop)) {
                    // true means vertical. With xDiff 30 and yDiff 12, 10 < 12 gives true. With
                    // yDiff 5 it gives false (horizontal).
                    directionLock = abs(xDiff) / 3 < abs(yDiff)
                }
            }
            // While this pager can still scroll the way the finger moves, the parent stays
            // blocked. At either edge, the parent is re-enabled so it can take over.
            if (directionLock != null && directionLock == false) {
                // 父viewPager2 滑动 手势控制
                val result = canScrollHorizontally(xDiff)
                getParentViewPager()?.isUserInputEnabled = !result
            } else {
                getParentViewPager()?.isUserInputEnabled = false
            }
        }
        // A vertical lock skips ViewPager's own interception, so children receive the drag.
        return if (directionLock != null && directionLock == true) {
            false
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return when {
            directionLock != null && directionLock == false -> {
                // During a horizontal lock, the direct parent and its ancestors are allowed to
                // intercept again.
                parent.requestDisallowInterceptTouchEvent(false)
                super.onTouchEvent(ev)
            }
            else                                            ->
                super.onTouchEvent(ev)
        }
    }
}
