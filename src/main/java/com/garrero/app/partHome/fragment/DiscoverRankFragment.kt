/*
 * Shows a tabbed set of ranking lists. loadData asks the presenter for rank types, and setRankType
 * builds one inflated page per type, wires the pages into a ViewPager and tab strip, and then
 * requests the list for page 0. Each page's SmartRefreshLayout stores its index in its tag. This
 * lets refresh and load-more callbacks, page selection and the presenter's position-based
 * callbacks all reach the same entry of viewList. setRankList fills or extends that page's
 * RankMangaAdapter and uses the reported total to decide whether more rows can be loaded.
 */
package com.garrero.app.partHome.fragment

import android.graphics.Typeface
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lib.libcommon.base.BaseLazyMVPFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.garrero.app.R
import com.garrero.app.partHome.adapter.RankMangaAdapter
import com.garrero.app.partHome.bean.RankListBean
import com.garrero.app.partHome.bean.RankTypeBean
import com.garrero.app.partHome.mvp.contract.DiscoverRankContract
import com.garrero.app.partHome.mvp.presenter.DiscoverRankPresenterImpl
import com.garrero.app.util.TabLayoutUtil
import com.garrero.app.view.PageCoverView
import com.lib.libcommon.event.EventMessage
import app.track.TrackAdapter
import com.lib.libcommon.util.setStatusBarPadding as applyStatusBarPadding
import com.lib.libcommon.util.dp
import com.lib.libcommon.util.finishLoading
import com.lib.libcommon.util.finishLoadingNoMore
import com.lib.libcommon.util.getColor
import com.lib.libcommon.util.inflate
import com.lib.libcommon.util.setSize as layoutSize
import com.lib.libcommon.util.mapList
import com.lib.libcommon.util.setMargin as setMargins
import com.lib.libcommon.util.setPaddings
import com.lib.libcommon.util.setTextSizePx
import kotlinx.android.synthetic.main.fragment_discover_rank.*

class DiscoverRankFragment : BaseLazyMVPFragment<DiscoverRankContract.Presenter>(),
    DiscoverRankContract.View, OnRefreshListener, OnLoadMoreListener {

    // One page view per rank type, in rank-type order. The index here is the position shared by
    // the presenter, the pager and the tabs, so it must stay aligned with titleList.
    private val viewList by lazy {
        arrayListOf<View>()
    }
    // Tab titles, index-aligned with viewList. Both lists are cleared and rebuilt together in
    // setRankType.
    private val titleList by lazy {
        arrayListOf<String>()
    }

    init {
        // The presenter is assigned at construction, so it exists before any lifecycle callback
        // can call into it.
        presenter = DiscoverRankPresenterImpl(this, coroutineContext)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_discover_rank
    }

    override fun initView() {
    }

    override fun initListener() {
        toolBarBg.applyStatusBarPadding(hostActivity())
        pageCover.hide(false)
        viewPager.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // viewList is empty until setRankType has run, so a selection before then, or an
                // index past the built pages, is ignored.
                if (position < 0 || position >= viewList.size) {
                    return
                }
                val view = viewList[position]
                // Only a page whose own cover reports loading is fetched on selection, as a
                // refresh. Pages already filled by setRankList have had their cover hidden, so
                // they are not reloaded.
                if (view.findViewById<PageCoverView>(R.id.pageCover).loading) {
                    presenter.getRankList(position, true)
                }
            }
        })
    }

    override fun loadData() {
        presenter.getRankType()
    }

    override fun loadingEnd() {
        pageCover.hide()
    }

    override fun loadingEnd(position: Int) {
        // Position-based callbacks index viewList directly, so the presenter may only call them
        // for pages that setRankType has already built.
        val view = viewList[position]
        view.findViewById<PageCoverView>(R.id.pageCover).hide()
    }

    override fun loadingStart() {
        pageCover.showLoading()
    }

    override fun loadingStart(position: Int) {
        val view = viewList[position]
        view.findViewById<PageCoverView>(R.id.pageCover).showLoading()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The tag is the page index set in setRankType, so one listener instance serves every
        // page.
        val position = (refreshLayout as SmartRefreshLayout).tag as Int
        // false asks the presenter for the next batch, which setRankList appends instead of
        // replacing.
        presenter.getRankList(position, false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        val position = (refreshLayout as SmartRefreshLayout).tag as Int
        presenter.getRankList(position, true)
    }

    override fun postEvent() {
        EventMessage.post(EventMessage(153, true))
    }

    // Page-view tracking when this tab becomes visible or hidden
    override fun onFragmentTab(isVisible: Boolean) {
        // The class name is the page key, so onPageStart and onPageEnd are paired under the same
        // name.
        val name = javaClass.name
        val message = "onFragmentTab(${javaClass.name}: Fragment, $name: String, $isVisible: Boolean)"
        if (TrackAdapter.debug) {
            Log.e("TrackAdapter", message)
        }
        if (isVisible) {
            TrackAdapter.agent.onPageStart(name)
        } else {
            TrackAdapter.agent.onPageEnd(name)
        }
    }

    override fun setRankList(
        position: Int,
        list: List<RankListBean>,
        total: Int,
        isRefresh: Boolean
    ) {
        // The layout manager and adapter are created only the first time a page receives data, and
        // later calls reuse them. Example with total 50: a refresh with 20 rows clears and adds
        // 20, and 20 < 50 keeps load-more open. A load-more with 20 gives 40, still open. A
        // further 10 gives 50 >= 50, so the footer is marked as having no more data.
        viewList[position].run {
            findViewById<PageCoverView>(R.id.pageCover).hide()
            if (findViewById<RecyclerView>(R.id.rvEvent).layoutManager == null) {
                findViewById<RecyclerView>(R.id.rvEvent).run {
                    layoutManager =
                        LinearLayoutManager(hostActivity(), RecyclerView.VERTICAL, false)
                }
            }
            if (findViewById<RecyclerView>(R.id.rvEvent).adapter == null) {
                (findViewById<RecyclerView>(R.id.rvEvent)).adapter =
                    RankMangaAdapter(hostActivity(), arrayListOf())
            }
            (findViewById<RecyclerView>(R.id.rvEvent)).adapter.let {
                // If the attached adapter is not a RankMangaAdapter, nothing is added and the
                // refresh layout is not finished.
                val adapter = it as? RankMangaAdapter
                adapter?.let { realAdapter ->
                    if (isRefresh) {
                        realAdapter.rankList.clear()
                        realAdapter.rankList.addAll(list)
                        realAdapter.notifyDataSetChanged()
                    } else {
                        // orgSize is where the new rows begin, so only the appended range is
                        // announced rather than rebinding the whole list. Example: 20 existing
                        // rows plus 20 new ones inserts positions 20 to 39.
                        val orgSize = realAdapter.rankList.size
                        realAdapter.rankList.addAll(list)
                        realAdapter.notifyItemRangeInserted(orgSize, list.size)
                    }
                    if (realAdapter.itemCount >= total) {
                        findViewById<SmartRefreshLayout>(R.id.refresh)
                            .finishLoadingNoMore()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refresh).finishLoading()
                        // Clears a no-more state left by an earlier batch, so that after a refresh
                        // brings the count back under the total, load-more works again.
                        findViewById<SmartRefreshLayout>(R.id.refresh).setNoMoreData(false)
                    }
                }
            }
        }
    }

    override fun setRankType(rankTypes: List<RankTypeBean>) {
        pageCover.hide()
        titleList.clear()
        // Null names become empty titles, so titleList keeps exactly one entry per rank type.
        titleList.addAll(rankTypes.mapList { it.rankName ?: "" })
        viewList.clear()
        // Each rank type gets its own inflated page holding a cover, a refresh layout and a
        // RecyclerView. Its cover is hidden until the presenter reports loading for that position.
        viewList.addAll(rankTypes.mapList {
            (hostActivity().inflate(R.layout.include_recycleview_template) as ViewGroup).run {
                findViewById<PageCoverView>(R.id.pageCover).hide(false)
                findViewById<RecyclerView>(R.id.rvEvent).setMargins(
                    top = 8.dp
                )
                // The page's tab index, read back in onRefresh / onLoadMore
                findViewById<SmartRefreshLayout>(R.id.refresh).tag = rankTypes.indexOf(it)
                findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener(this@DiscoverRankFragment)
                findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener(this@DiscoverRankFragment)
                findViewById<SmartRefreshLayout>(R.id.refresh).setFooterMaxDragRate(10f)
                this
            }
        })
        // Keeps two pages on each side of the current one attached to the pager.
        viewPager.offscreenPageLimit =
            2
        viewPager.adapter =
            object : PagerAdapter() {
                // The adapter never creates views. It attaches the prebuilt page from viewList,
                // and destroyItem only detaches it, so a page keeps its list contents while off
                // screen.
                override fun getCount(): Int = viewList.size

                // Identity comparison works because instantiateItem returns the page view itself
                // as the key.
                override fun isViewFromObject(
                    view: View,
                    `object`: Any
                ): Boolean = view == `object`

                override fun instantiateItem(
                    container: ViewGroup,
                    position: Int
                ): Any {
                    container.addView(viewList[position])
                    return viewList[position]
                }

                override fun destroyItem(
                    container: ViewGroup, position: Int, `object`: Any
                ) {
                    container.removeView(viewList[position])
                }

                override fun getPageTitle(position: Int): CharSequence =
                    titleList[position]
            }
        tabTop
            .setupWithViewPager(viewPager)
        // The custom tab views start with position 0 styled as selected: dark colour and bold.
        // Every other tab gets a lighter colour and normal weight, matching the styling applied in
        // selected.
        TabLayoutUtil.with(tabTop, titleList, object : TabLayoutUtil.TextTabChange {
            override fun init(textView: TextView?, position: Int) {
                textView?.run {
                    text = titleList[position]
                    setTextSizePx(resources.getDimension(2131099994))
                    val textStyle: Typeface
                    if (position == 0) {
                        setTextColor(getColor(R.color.color_2c3042))
                        textStyle = Typeface.defaultFromStyle(Typeface.BOLD)
                    } else {
                        setTextColor(getColor(R.color.color_586169))
                        textStyle = Typeface.defaultFromStyle(Typeface.NORMAL)
                    }
                    setTypeface(textStyle)
                    typeface = textStyle
                    includeFontPadding = false
                    layoutSize(ViewGroup.LayoutParams.WRAP_CONTENT, 25.dp)
                    setPaddings(left = 12.dp, right = 12.dp)
                    gravity = Gravity.CENTER
                }
            }

            override fun selected(textView: TextView?, position: Int, oldPosition: Int) {
                // Every tab is restyled on each change, not just the old and new ones. The
                // selected tab becomes bold and dark, and all the others become normal and
                // lighter.
                for (index in 0 until tabTop.tabCount) {
                    when (index) {
                        position -> {
                            val tabNew = tabTop
                                .getTabAt(index)?.customView
                            (tabNew as TextView?)?.run {
                                setTextColor(getColor(R.color.color_2c3042))
                                val textStyle = Typeface.defaultFromStyle(Typeface.BOLD)
                                setTypeface(textStyle)
                            }
                        }
                        else -> {
                            val currentTab =
                                if (index == oldPosition) {
                                    tabTop
                                        .getTabAt(index)?.customView
                                } else {
                                    tabTop
                                        .getTabAt(index)?.customView
                                }
                            (currentTab as TextView?)?.run {
                                setTextColor(getColor(R.color.color_586169))
                                val textStyle = Typeface.defaultFromStyle(Typeface.NORMAL)
                                setTypeface(textStyle)
                            }
                        }
                    }
                }
            }
        }, 0)
        // The first page is requested here directly. Pages reached by swiping are fetched by the
        // page change listener when their cover reports loading.
        presenter.getRankList(0, true)
    }

    override fun showError(position: Int, type: Int, msg: String) {
        // A per-page error replaces only that page's cover. Retrying shows loading there and
        // reruns a refresh for the same position.
        viewList[position].findViewById<PageCoverView>(R.id.pageCover).showNetError {
            viewList[position].findViewById<PageCoverView>(R.id.pageCover).showLoading()
            presenter.getRankList(position, true)
        }
    }

    override fun showError(type: Int, msg: String) {
        // An error while loading rank types covers the whole fragment. Retrying reruns loadData,
        // which fetches the types again and rebuilds every page.
        pageCover.showNetError {
            pageCover.showLoading()
            loadData()
        }
    }

}
