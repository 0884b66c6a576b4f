/*
 * A container placed inside a ViewPager2 page that decides per gesture whether the enclosing
 * ViewPager2 may handle the drag. On touch-down it turns off the parent's user input. During moves
 * it locks onto the configured orientation once the drag passes the touch slop, and re-enables the
 * parent only while no lock is set. Lift or cancel re-enables the parent. The parent pager is
 * found lazily by walking up the view tree.
 */
package com.garrero.app.view.viewPager2Child

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.garrero.app.R
import kotlin.math.abs
import com.lib.framework.utils.LogUtil

/**
 * 父ViewPager2内容装载页面
 */
class FixDragLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val HORIZONTAL = RecyclerView.HORIZONTAL
    val VERTICAL = RecyclerView.VERTICAL

    private var downX = 0f
    private var downY = 0f

    /**
     * null means undecided and false means the drag has not yet matched the orientation. Both
     * cases are re-evaluated on later moves, while true stays set until the next down, up or
     * cancel.
     */
    private var directionLock: Boolean? = null //  初始化 变量参数
    private val touchSlop: Int
    private var orientation = HORIZONTAL // 嵌套viewpager的方向

    /**
     * Evaluated on first use, so the view should be attached by then. If no ViewPager2 ancestor
     * exists, this is null and all parent toggling is skipped.
     */
    private val parentViewPager: Lazy<ViewPager2?> = lazy {
        // 获取 最近的上层viewpager2
        var v = parent as? View
        while (v != null && v !is ViewPager2) {
            v = v.parent as? View
        }
        v as? ViewPager2
    }

    init {
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop

        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixDragLayout)
            // 0 横向, 1纵向
            orientation = typedArray.getInt(R.styleable.FixDragLayout_fdOrientation, VERTICAL)
            typedArray.recycle()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                LogUtil.wtf("FixDragLayout dispatchTouchEvent ACTION_DOWN")
                downX = ev.x
                downY = ev.y
                directionLock = null
                // The parent is blocked from the start, so it cannot claim the gesture before the
                // direction has been judged.
                getParentViewPager()?.isUserInputEnabled = false
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                LogUtil.wtf("FixDragLayout dispatchTouchEvent ACTION_UP")
                directionLock = null
                // Restores the parent's input so the next gesture starts without a leftover block.
                getParentViewPager()?.isUserInputEnabled = true
            }
        }
        return super.dispatchTouchEvent(ev)
    }


    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                LogUtil.wtf("FixDragLayout onInterceptTouchEvent ACTION_MOVE")
                if (directionLock == null || directionLock == false) {
                    val curX = event.x
                    val curY = event.y
                    val xDiff = abs(curX - downX)
                    val yDiff = abs(curY - downY)

                    when (orientation) {
                        HORIZONTAL -> {
                            // Needs the drag to exceed the slop on either axis, and horizontal
                            // movement above a third of vertical. With slop 8, xDiff 6 and yDiff
                            // 12 gives true, because 12 ≥ 8 and 6 > 4.
                            directionLock = (((xDiff >= touchSlop) || (yDiff >= touchSlop))
                                    && (xDiff > yDiff / 3))
                        }
                        VERTICAL   -> {
                            directionLock = (((xDiff >= touchSlop) || (yDiff >= touchSlop))
                                    && (yDiff > xDiff / 3))
                        }
                    }
                }

                // A lock of true or null keeps the parent disabled. Only false (moved, but not in
                // this orientation) hands input back to the parent.
                getParentViewPager()?.isUserInputEnabled = !(directionLock ?: true)
            }
        }

        // Never intercepts on its own; only the parent's input flag is changed.
        return super.onInterceptTouchEvent(event)
    }


    private fun getParentViewPager(): ViewPager2? = parentViewPager.value

}
