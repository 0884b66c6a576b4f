/*
 * A RecyclerView whose drawing is scaled and shifted in dispatchDraw. Pinches, double taps and
 * drags while zoomed change scale and the offsets transX and transY, and onScale clamps them so
 * the scaled content always covers the view. Each touch event goes to the scale detector, then the
 * gesture detector, then normal RecyclerView scrolling unless a pinch is in progress. Single taps
 * and long presses are passed to the listener with the view coordinates.
 */
package com.garrero.app.view.zoomable

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.recyclerview.widget.RecyclerView

/** 可双指缩放的 RecyclerView (条漫): 缩放后可左右平移, 单击/长按回调 OnTapGestureListener */
class ZoomableRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    var scale = 1f
    private var maxScale = 2f
    private var vertical = true
    private var doubleTap = true
    private var tapListener: OnTapGestureListener? = null
    /**
     * These offsets of the drawn content stay between -(size × (scale - 1)) and 0, so no gap shows
     * at either edge.
     */
    private var transX = 0f
    private var transY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The detector reports the change since its last event, so the factor is multiplied
            // onto the current scale.
            this@ZoomableRecyclerView.onScale(scale * detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            tapListener?.onSingleTap(e.x, e.y)
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            tapListener?.onLongPress(e.x, e.y)
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (!doubleTap) return false
            // A double tap switches between 1 and maxScale, centred on the tapped point.
            onScale(if (scale > 1f) 1f else maxScale, e.x, e.y)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // At scale 1 the drag is not used here, and only the list scrolls.
            if (scale <= 1f) return false
            // 沿滚动方向由 RecyclerView 自己滚动, 另一方向平移
            if (vertical) transX -= distanceX else transY -= distanceY
            // With an unchanged scale, the ratio in onScale is 1, so the offsets pass through
            // unchanged apart from the clamp; the focus point has no effect.
            onScale(scale, 0f, 0f)
            return true
        }
    })

    fun setScaleFactor(factor: Float) {
        maxScale = factor
    }

    fun setVertical(isVertical: Boolean) {
        vertical = isVertical
    }

    fun setDoubleTap(enabled: Boolean) {
        doubleTap = enabled
    }

    fun setTapListenerListener(listener: OnTapGestureListener) {
        tapListener = listener
    }

    /** 以 (focusX, focusY) 为中心缩放到 scale (限制在 1..maxScale) */
    fun onScale(scale: Float, focusX: Float, focusY: Float) {
        val s = scale.coerceIn(1f, maxScale)
        // This keeps the content point under the focus fixed. Going from scale 1 to 2 with transX
        // 0 and focusX 300 gives 300 - 300 × 2 = -300, which is then clamped into [width × (1 -
        // s), 0], for example [-1080, 0] at width 1080.
        transX = (focusX - (focusX - transX) * s / this.scale).coerceIn(width * (1 - s), 0f)
        transY = (focusY - (focusY - transY) * s / this.scale).coerceIn(height * (1 - s), 0f)
        this.scale = s
        invalidate()
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(e)
        gestureDetector.onTouchEvent(e)
        // While a pinch is in progress the event is consumed and RecyclerView does not scroll.
        return scaleDetector.isInProgress || super.onTouchEvent(e)
    }

    override fun dispatchDraw(canvas: Canvas) {
        canvas.save()
        // The canvas is translated before it is scaled, so transX and transY are in view pixels
        // and the scale applies around the shifted origin.
        canvas.translate(transX, transY)
        canvas.scale(scale, scale)
        super.dispatchDraw(canvas)
        canvas.restore()
    }
}
