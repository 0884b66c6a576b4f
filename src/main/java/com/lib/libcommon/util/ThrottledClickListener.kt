/*
 * Adapts a lambda to OnMultiClickListener, forwarding only clicks spaced at least time
 * milliseconds apart to callback.
 */
package com.lib.libcommon.util

import android.view.View

class ThrottledClickListener: OnMultiClickListener {
    private val callback: (view: View) -> Unit

    constructor(callback: (view: View) -> Unit, delayTime: Long, time: Long) : super(time) {
        this.callback = callback
    }

    override fun onMultiClick(view: View) {
        callback.invoke(view)
    }

}
