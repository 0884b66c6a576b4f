/*
 * Smooth scroller that applies one given snap preference, such as SNAP_TO_START, to both axes, so
 * the target aligns the same way either way.
 */
package com.lib.libcommon.util

import android.content.Context

import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class SnapSmoothScroller(
    view: RecyclerView?,
    private val snapPreference: Int,
    context: Context?
) : LinearSmoothScroller(context) {

    override fun getHorizontalSnapPreference(): Int {
        return snapPreference
    }

    override fun getVerticalSnapPreference(): Int {
        return snapPreference
    }
}
