/*
 * A ScrollView that passes each scroll change to one optional callback, set through
 * setOnScrollListener, after the base class has handled it.
 */
package com.garrero.app.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView

class MyScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    /**
     * Holds at most one listener; a later call to setOnScrollListener replaces the earlier one.
     */
    private var scrollListener: ((v: View, sl: Int, st: Int, oldl: Int, oldt: Int) -> Unit)? = null

    override fun onScrollChanged(sl: Int, st: Int, oldl: Int, oldt: Int) {
        // Base handling runs first, then the callback gets this view plus the new and old
        // horizontal and vertical offsets.
        super.onScrollChanged(sl, st, oldl, oldt)
        if (scrollListener != null) {
            scrollListener?.invoke(this, sl, st, oldl, oldt)
        }
    }


    fun setOnScrollListener(listener: (v: View, sl: Int, st: Int, oldl: Int, oldt: Int) -> Unit) {
        this.scrollListener = listener
    }

}
