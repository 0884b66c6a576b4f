/*
 * Draws a Fresco image through an extra matrix, so it can be pinched between 1x and 3x and dragged
 * once enlarged. Each touch goes to a ScaleGestureDetector, whose onScale calls zoomBy. It also
 * goes to a GestureDetector, which pans on scroll and hands taps to tapListener. zoomBy, the pan
 * and toggleZoom all change the one zoomMatrix; zoomBy and the pan then run fixBounds, and onDraw
 * applies the matrix before the normal drawing.
 */
package com.lib.libfrescozoomable.zoomable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.facebook.drawee.view.SimpleDraweeView

/** 可缩放的 Fresco 图片: 双指缩放 (1..3 倍), 放大后拖动; 单击/双击交给 tapListener */
class ZoomableDraweeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SimpleDraweeView(context, attrs) {
    /**
     * Gets the single-tap and double-tap callbacks; while it is null, taps go unhandled.
     */
    var tapListener: GestureDetector.SimpleOnGestureListener? = null
    private val zoomMatrix = Matrix()
    private val values = FloatArray(9)

    /**
     * Only equal X and Y scales are ever applied, so MSCALE_X is the zoom level; values is reused
     * as the read buffer.
     */
    val scale: Float
        get() = values.also { zoomMatrix.getValues(it) }[Matrix.MSCALE_X]

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoomBy(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent) = tapListener?.onSingleTapConfirmed(e) ?: false

        override fun onDoubleTap(e: MotionEvent) = tapListener?.onDoubleTap(e) ?: false

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // Unzoomed, a drag is left unconsumed.
            if (scale <= 1f) return false
            zoomMatrix.postTranslate(-distanceX, -distanceY)
            fixBounds()
            return true
        }
    })

    fun zoomBy(factor: Float, focusX: Float, focusY: Float) {
        // Clamps the resulting scale, not the factor. At scale 2.5, a factor of 1.6 would give 4,
        // which is capped to 3, so f = 3 / 2.5 = 1.2.
        val f = (scale * factor).coerceIn(1f, 3f) / scale
        zoomMatrix.postScale(f, f, focusX, focusY)
        fixBounds()
    }

    /** 已放大则还原, 否则以该点放大 2 倍 */
    fun toggleZoom(x: Float, y: Float) {
        if (scale > 1f) {
            // reset returns to scale 1 with no shift, which needs no bounds correction.
            zoomMatrix.reset()
            invalidate()
        } else {
            zoomBy(2f, x, y)
        }
    }

    // 不露出边界
    private fun fixBounds() {
        // Maps the view's rectangle through the matrix. With scale at least 1 it covers the view,
        // so an edge inside the view is a gap. Example: width 100, scale 2, shifted right by 30
        // gives left 30, which is corrected by -30.
        val r = RectF(0f, 0f, width.toFloat(), height.toFloat())
        zoomMatrix.mapRect(r)
        zoomMatrix.postTranslate(
            if (r.left > 0) -r.left else if (r.right < width) width - r.right else 0f,
            if (r.top > 0) -r.top else if (r.bottom < height) height - r.bottom else 0f
        )
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        // 未放大时让外层 ViewPager 翻页
        parent?.requestDisallowInterceptTouchEvent(scale > 1f || event.pointerCount > 1)
        return true
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // save and restore keep the zoom off anything drawn after this view.
        canvas.concat(zoomMatrix)
        super.onDraw(canvas)
        canvas.restore()
    }
}
