/*
 * Abstract touch listener giving subclasses a slot for a MotionEvent.
 */
package com.garrero.app.partManga.helper

import android.view.MotionEvent
import android.view.View

abstract class MyOnTouchListener : View.OnTouchListener {
    var lastEvent: MotionEvent? = null
}
