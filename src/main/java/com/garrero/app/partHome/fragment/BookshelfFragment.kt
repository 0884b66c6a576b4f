/*
 * Hosts a two-page bookshelf screen: a ViewPager2 holding a favorites and a history child
 * fragment, with a TabLayout whose labels come from tabNames by page index. initView wires the
 * pager, the tab mediator and the tab styling. loadData switches on loading in both children,
 * which are created with it off. Tab and pause signals are passed down to the children, and
 * animateTabSize animates a tab label's text size and width.
 */
package com.garrero.app.partHome.fragment

import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lib.libcommon.base.BaseLazyFragment
import com.lib.libcommon.base.BaseLazyMVPFragment
import com.garrero.app.R
import com.garrero.app.partHome.adapter.HomeFragmentAdapter
import com.garrero.app.util.AnimUtil
import com.garrero.app.util.TabLayoutUtil
import app.home.tab2.BookshelfTabStyle
import com.lib.libcommon.event.EventMessage
import com.lib.libcommon.util.ViewUtils
/**
 * 书架
 */

class BookshelfFragment : BaseLazyFragment() {

    /**
     * The order here must match tabNames, since both are indexed by the same pager position;
     * loading stays off until loadData.
     */
    val fragments: List<BaseLazyMVPFragment<*>> = listOf(
        BookshelfFavFragment().also { it.setLoadEnabled(false) },
        BookshelfHistoryFragment().also { it.setLoadEnabled(false) })
    /**
     * Lazy because getString needs the fragment attached, which it is not at construction.
     */
    val tabNames by lazy { listOf(getString(R.string.fav), getString(R.string.history)) }
    val tabPadding: Int by lazy {  ViewUtils.dp2px(20) }
    override fun getLayoutId() = R.layout.fragment_bookshelf

    override fun initView() {

        //设置ToolBar
        ViewUtils.setStatusBarHeight(requireView().findViewById<FrameLayout>(R.id.pageTop), getFragmentActivity())//设置状态栏高度

        //设置中间部分
        requireView().findViewById<ViewPager2>(R.id.viewPager).run {
            // With only two pages, this keeps both children alive instead of recreating them on
            // swipe.
            offscreenPageLimit = 10
            adapter = HomeFragmentAdapter(getFragmentActivity(), fragments)
            isUserInputEnabled = true
        }
        // attach creates one tab per adapter page and labels tab i with tabNames[i].
        TabLayoutMediator(requireView().findViewById<TabLayout>(R.id.tabTop),
            requireView().findViewById<ViewPager2>(R.id.viewPager)){tab, position ->
            tab.text = tabNames[position]
        }.attach()

        ViewUtils.initViewPager(requireView().findViewById<ViewPager2>(R.id.viewPager))

        TabLayoutUtil.setupTabs(requireView().findViewById<TabLayout>(R.id.tabTop), tabNames, BookshelfTabStyle(this), 0)
}

    override fun initListener() {

    }

    override fun initData() {
        EventMessage.post(EventMessage(153, true))
    }

    override fun loadData() {
        fragments.forEach { it.setLoadEnabled(true) }
    }

    override fun onFragmentTab(isOnTop: Boolean) {
        // 通知当前选中的子 tab
        val current = view
            ?.findViewById<ViewPager2>(R.id.viewPager)
            ?.currentItem ?: 0
        // When the view is gone, the pager lookup yields null, so index 0, the favorites page,
        // gets the signal.
        fragments[current].onFragmentTab(isOnTop)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Only children that have already created a view are paused.
        fragments.forEach{ if (it.view != null) it.onPause() }
    }

    /**
     * 切换 tab 时对文字大小和 tab 宽度做动画
     */
    fun animateTabSize(view: TextView?, activeSizeResId: Int, selectedSizeResId: Int) {
        if (view != null) {
            val animation = AnimUtil(view, 200)

            val interpolator = LinearInterpolator()
            animation.interpolator = interpolator
            animation.animateTextSize(resources.getDimension(activeSizeResId), resources.getDimension(selectedSizeResId))

            val padding = tabPadding
            // Width is estimated as character count times the text size truncated to an Int, e.g.
            // 3 chars at 16.6px gives 48 plus tabPadding.
            val newTextWidth = view.text.length * resources.getDimension(activeSizeResId).toInt()
            val newTabWidth = newTextWidth + padding

            val selectedTextWidth = view.text.length * resources.getDimension(selectedSizeResId).toInt()
            val selectedTabWidth = selectedTextWidth + padding
            animation.animateWidth(newTabWidth, selectedTabWidth)

            animation.startAnimations(null)
        }
        initData()
    }

}
