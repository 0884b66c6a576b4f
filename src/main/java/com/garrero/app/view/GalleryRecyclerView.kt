/*
 * RecyclerView subclass whose scroll-state override only forwards to the parent, so it scrolls
 * like a plain RecyclerView.
 */
package com.garrero.app.view

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

class GalleryRecyclerView : RecyclerView {

    /**
     * A null context fails at the !! with a NullPointerException.
     */
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
    }
}
