/*
 * Feeds a fixed list of fragments to a ViewPager2, one page per fragment, in list order.
 */
package com.garrero.app.partHome.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import java.util.ArrayList

class HomeFragmentAdapter(activity: FragmentActivity, list: List<Fragment>) :
    FragmentStateAdapter(activity) {
    /**
     * Elements are copied in init, so later changes to the caller's list do not alter the pages.
     */
    private var fragmentList = ArrayList<Fragment>()
    init {
        fragmentList.clear()
        fragmentList.addAll(list)
    }
    override fun getItemCount(): Int {
        return fragmentList.size
    }

    /**
     * Returns the same instance for a position every time; a position outside the list throws.
     */
    override fun createFragment(position: Int): Fragment {
        return fragmentList[position]
    }
}
