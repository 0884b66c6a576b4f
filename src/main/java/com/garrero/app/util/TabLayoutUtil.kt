/*
 * Builds custom tab views for a TabLayout. One form gives each tab a TextView prepared by
 * TextTabChange and reports each selection together with the previous index. The other inflates a
 * layout for each tab and reports only the selected position. Existing tabs are reused, and
 * missing ones are added without being selected.
 */
package com.garrero.app.util

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.google.android.material.tabs.TabLayout

// TabLayout 自定义标签: 每个标签的 customView 交给 TextTabChange / 布局
object TabLayoutUtil {

    interface TextTabChange {
        fun init(textView: TextView?, index: Int)
        fun selected(textView: TextView?, selected: Int, oriSelected: Int)
    }

    interface CustomTabChange {
        fun init(holder: TabHolder, position: Int)
        fun selected(holder: TabHolder, position: Int)
        fun unselected(holder: TabHolder, position: Int)
    }

    class TabHolder(val view: View) {
        /**
         * Searches only inside this tab's view.
         */
        fun findViewById(id: Int): View? = view.findViewById(id)
    }

    fun setupTabs(tab: TabLayout, titles: List<String>, change: TextTabChange, defaultIndex: Int = 0) {
        for (i in titles.indices) {
            val item = tab.getTabAt(i) ?: tab.newTab().also { tab.addTab(it, false) }
            val textView = TextView(tab.context)
            item.customView = textView
            change.init(textView, i)
        }
        // The default tab is selected before the listener is added, so that selection is not
        // reported; last starts at defaultIndex.
        tab.getTabAt(defaultIndex)?.select()
        var last = defaultIndex
        addListener(tab) {
            // last is kept by the closure: moving from tab 0 to tab 2 calls selected(view of 2, 2,
            // 0), and last then becomes 2.
            change.selected(tab.getTabAt(it)?.customView as TextView?, it, last)
            last = it
        }
    }

    fun with(tab: TabLayout, titles: List<String>, change: TextTabChange, defaultIndex: Int = 0) = setupTabs(tab, titles, change, defaultIndex)

    fun setup(tab: TabLayout, titles: List<String>, change: TextTabChange) = setupTabs(tab, titles, change)

    fun setupTabs(tab: TabLayout, count: Int, @LayoutRes tabLayout: Int, onSelect: (Int) -> Unit) {
        for (i in 0 until count) {
            val item = tab.getTabAt(i) ?: tab.newTab().also { tab.addTab(it, false) }
            item.customView = LayoutInflater.from(tab.context).inflate(tabLayout, tab, false)
        }
        // No default tab is selected here, and onSelect fires only for selections made after this
        // call.
        addListener(tab, onSelect)
    }

    private fun addListener(tab: TabLayout, onSelect: (Int) -> Unit) {
        tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Unselect and reselect events are ignored.
            override fun onTabSelected(item: TabLayout.Tab) = onSelect(item.position)
            override fun onTabUnselected(item: TabLayout.Tab) {}
            override fun onTabReselected(item: TabLayout.Tab) {}
        })
    }
}
