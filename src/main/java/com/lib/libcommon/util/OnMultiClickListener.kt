/*
 * Ignores clicks that arrive sooner than a minimum gap after the last accepted click, and passes
 * the rest to onMultiClick.
 */
package com.lib.libcommon.util

import android.view.View

/**
 *   限制View点击间隔，单位毫秒
 */
abstract class OnMultiClickListener : View.OnClickListener {
    // 两次点击按钮之间的点击间隔，默认500毫秒
    private val MIN_CLICK_DELAY_TIME : Long
    // 最近一次点击的时间
    private var lastClickTime : Long

    constructor(): super() {
        MIN_CLICK_DELAY_TIME = 500
        lastClickTime = 0
    }

    constructor(time: Long): super() {
        MIN_CLICK_DELAY_TIME = time
        lastClickTime = 0
    }

    override fun onClick(v: View) {
        val curClickTime = System.currentTimeMillis()
        // With the default 500 ms, a click at 1000 after one accepted at 700 is dropped and
        // lastClickTime stays 700.
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = curClickTime
            onMultiClick(v)
        }
    }

    abstract fun onMultiClick(view: View)
}
