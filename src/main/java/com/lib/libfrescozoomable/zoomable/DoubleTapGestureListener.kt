/*
 * Turns a double tap into a zoom toggle at the tap point on the given ZoomableDraweeView, and
 * always reports the tap as handled.
 */
package com.lib.libfrescozoomable.zoomable

import android.view.GestureDetector
import android.view.MotionEvent

/** 双击缩放/还原 */
open class DoubleTapGestureListener(private val view: ZoomableDraweeView) : GestureDetector.SimpleOnGestureListener() {
    override fun onDoubleTap(e: MotionEvent): Boolean {
        view.toggleZoom(e.x, e.y)
        return true
    }
}
