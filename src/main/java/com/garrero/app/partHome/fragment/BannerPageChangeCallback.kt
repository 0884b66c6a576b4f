/*
 * While the user scrolls between banner pages, blends the background colour between the current
 * and next banner. It also passes the same progress and both image URLs to the fragment's
 * updateBannerBackground. After the last page the next index wraps to the first.
 */
package com.garrero.app.partHome.fragment

import android.animation.ArgbEvaluator
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import com.garrero.app.R

class BannerPageChangeCallback(
    val fragment: DiscoverHotFragment
) : ViewPager2.OnPageChangeCallback() {

    /**
     * Interpolates each ARGB channel separately.
     */
    val colorEvaluator = ArgbEvaluator()

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)

        val bannerList = fragment.bannerList
        // Returning early on an empty list avoids a modulo by zero and an index out of range.
        if (bannerList.isEmpty()) return

        // Stops any running animation on the background so it does not override the colour driven
        // by the scroll.
        fragment.requireView().findViewById<FrameLayout>(R.id.bannerBg).animate()?.cancel()

        // Blend the background colour between the current and next banner
        val color = colorEvaluator.evaluate(
            positionOffset,
            bannerList[position].getColor(),
            bannerList[(position + 1) % bannerList.size].getColor()
        ) as Int
        fragment.requireView().findViewById<FrameLayout>(R.id.bannerBg).setBackgroundColor(color)

        fragment.updateBannerBackground(
            positionOffset,
            bannerList[position].imageUrl ?: "",
            bannerList[(position + 1) % bannerList.size].imageUrl ?: ""
        )
    }
}
