/*
 * Waits for the RecyclerView's next global layout before adding the scroll listener, and
 * unregisters itself so the listener is added once.
 */
package com.lib.libcommon.util

import android.view.ViewTreeObserver

import androidx.recyclerview.widget.RecyclerView

// 布局完成后重新添加滚动监听
class ScrollListenerReattacher(
    private val view: RecyclerView,
    private val listener: RecyclerView.OnScrollListener
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        view.addOnScrollListener(listener)
    }
}
