/*
 * Scales the banner background as the pull-to-refresh header moves, and posts event 290 when the
 * header offset crosses a threshold: true when it rises to the threshold, false when it drops
 * back. The caller owns the two atomic references, which carry the last refresh state and last
 * offset from one call to the next. Each call reads them, acts, then overwrites them with the
 * current values.
 */
package com.garrero.app.partHome.fragment

import android.widget.FrameLayout
import com.lib.libcommon.event.EventMessage
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.garrero.app.R
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.functions.Function5

class BannerHeaderPullListener(
    private val refState: AtomicReference<RefreshState?>,
    private val lastOffset: AtomicReference<Int?>,
    private val threshold: Int,
    private val fragment: DiscoverHotFragment,
    statusBarHeight: Int
) : (Boolean, Float, Int, Int, Int) -> Unit {
    override fun invoke(
        isDragging: Boolean,
        headerInsetStartPercent: Float,
        headerOffset: Int,
        headerHeightPlusOffset: Int,
        headerHeight: Int
    ) {
        // Stretch the banner background as the header is pulled down
        val bannerH = fragment.requireView().findViewById<FrameLayout>(R.id.bannerBg).measuredHeight
        // Grows in proportion to the pull: a 400 px tall banner with the header 100 px down gives
        // a scale of 1.25.
        val scale = 1 + headerOffset.toFloat() / bannerH
        fragment.requireView().findViewById<FrameLayout>(R.id.bannerBg).scaleY = scale
        // Copying scaleY into scaleX keeps the stretch uniform on both axes.
        fragment.requireView().findViewById<FrameLayout>(R.id.bannerBg).scaleX =
                fragment.requireView().findViewById<FrameLayout>(R.id.bannerBg).scaleY

        // When the layout has just entered PullDownToRefresh, the stored offset resets to 0, so a
        // fresh pull starts below the threshold. By the next check lastOffset must hold a value,
        // because get()!! throws on null.
        if (fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).state == RefreshState.PullDownToRefresh &&
            refState.get() != RefreshState.PullDownToRefresh) {
            lastOffset.set(0)
        }

        // Post event 290 when the header offset crosses the threshold in either direction
        if (lastOffset.get()!! + 1 > threshold || headerOffset < threshold) {
            if (headerOffset <= threshold && lastOffset.get()!! > threshold) {
                EventMessage.post(EventMessage(290, false))
            }
        } else {
            EventMessage.post(EventMessage(290, true))
        }

        // Saved for the next call's edge tests.
        refState.set(fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).state)
        lastOffset.set(headerOffset)
    }
}
