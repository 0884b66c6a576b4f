package com.garrero.app.view

import android.view.MotionEvent
import android.view.View

// Consumes every touch event so it is not passed on to the views beneath.
object TouchConsumer : View.OnTouchListener {
    /**
     * instance is this same object, so every caller shares one listener.
     */
    val instance get() = this

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return true
    }
}
