/*
 * Receives single taps and long presses with the touch coordinates inside the view.
 */
package com.garrero.app.view.zoomable

interface OnTapGestureListener {
    fun onSingleTap(x: Float, y: Float)

    fun onLongPress(x: Float, y: Float)
}
