package com.garrero.app.partHome.activity

import com.google.android.material.tabs.TabLayout
import com.garrero.app.util.TabLayoutUtil

// HomeActivity's bottom tabs: passes selection changes on to the tab's CustomTabChange (tab.tag holds its TabHolder)
class TabSelectedListener(private val change: TabLayoutUtil.CustomTabChange) : TabLayout.OnTabSelectedListener {
    /**
     * Tabs whose tag is not a TabHolder are ignored.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        (tab.tag as? TabLayoutUtil.TabHolder)?.let { change.selected(it, tab.position) }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        (tab.tag as? TabLayoutUtil.TabHolder)?.let { change.unselected(it, tab.position) }
    }

    /**
     * Reselecting a tab does nothing.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {}
}
