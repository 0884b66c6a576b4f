/*
 * A LinearLayoutManager that lays out one extra screen of items before and after the visible area,
 * measured along its scroll direction.
 */
package com.garrero.app.view.zoomable

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** 额外布局一屏, 提前加载前后的图片 */
class PreCacheLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        // Height is used for vertical lists and width for horizontal ones; slot 0 is the space at
        // the start and slot 1 the space at the end.
        val space = if (orientation == VERTICAL) height else width
        extraLayoutSpace[0] = space
        extraLayoutSpace[1] = space
    }
}
