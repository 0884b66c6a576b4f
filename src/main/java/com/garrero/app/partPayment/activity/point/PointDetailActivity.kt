/*
 * Shows a two-page, tabbed history of point records, with one RecyclerView list per page inside a
 * SmartRefreshLayout that supports pull-to-refresh and load-more. The presenter is created at
 * construction, and initData asks it for both pages at once. Each refresh layout carries its page
 * index as its tag, so onRefresh and onLoadMore can ask the presenter for just that page. Results
 * come back through setPointData with the page index and a refresh flag, and they update that
 * page's backing list, its empty cover and its load-more footer.
 */
package com.garrero.app.partPayment.activity.point

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.lib.libcommon.base.BaseMVPActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.garrero.app.R
import com.garrero.app.partPayment.adapter.PointHistoryAdapter
import com.garrero.app.partPayment.bean.PointHistoryListBean
import com.garrero.app.partPayment.mvp.contract.PointDetailContract
import com.garrero.app.partPayment.mvp.presenter.PointDetailPresenterImpl
import com.garrero.app.util.TabLayoutUtil
import com.garrero.app.view.PageCoverView

import app.ui.ToolbarHelper
import com.lib.libcommon.util.ViewUtils
class PointDetailActivity : BaseMVPActivity<PointDetailContract.Presenter>(),
    PointDetailContract.View, OnRefreshLoadMoreListener {

    /**
     * The presenter is assigned when the object is constructed, so it already exists when the base
     * class's lifecycle calls initView and initData.
     */
    init {
        presenter = PointDetailPresenterImpl(this, coroutineContext)
    }

    /**
     * Backing list for page 0. The adapter holds this same instance, and setPointData passes it to
     * ViewUtils.refreshList, so whatever that call puts in it is what the adapter shows.
     */
    private val incomeList = arrayListOf<PointHistoryListBean>()

    private val incomeAdapter by lazy {
        // The income adapter gets 0 and the expend adapter gets 1, the same numbers used as page
        // positions in viewList and setPointData.
        PointHistoryAdapter(this, incomeList, 0)
    }

    private val expendList = arrayListOf<PointHistoryListBean>()

    private val expendAdapter by lazy {
        PointHistoryAdapter(this, expendList, 1)
    }

    // one page layout per tab: income and expend
    private val viewList by lazy {
        // Both pages are inflated from one layout as separate instances, so each has its own
        // rvEvent, refresh and pageCover views, looked up later through viewList[position].
        listOf(
            ViewUtils.inflate(this, 2131493009),
            ViewUtils.inflate(this, 2131493009)
        )
    }

    /**
     * Titles are indexed by the same position as viewList and are used by getPageTitle and by both
     * tab callbacks.
     */
    private val titleList by lazy {
        listOf(ViewUtils.getString(this, 2131755376), ViewUtils.getString(this, 2131755375))
    }

    override fun getLayoutId(): Int = 2131492910

    override fun getToolbar(): View = findViewById<Toolbar>(R.id.toolbar)

    override fun loadingStart() {
    }

    override fun loadingEnd() {
        findViewById<PageCoverView>(R.id.pageCover).hide()
    }

    override fun initView() {
        val toolbarHelper = ToolbarHelper(this)
        // toolbar right button text
        toolbarHelper.setRightButtonText(2131755377)

        // The index chooses the adapter and is stored on the refresh layout, which ties each page
        // to one list for its whole lifetime.
        viewList.forEachIndexed { index, view ->
            view.findViewById<RecyclerView>(R.id.rvEvent)?.run {
                this.layoutManager = LinearLayoutManager(this@PointDetailActivity, RecyclerView.VERTICAL, false)
                when (index) {
                    0 -> {
                        this.adapter = incomeAdapter
                    }

                    1 -> {
                        this.adapter = expendAdapter
                    }
                }
            }
            // The tag must be an Int that matches the page position, because onLoadMore and
            // onRefresh cast it back and pass it to the presenter as the page to fetch.
            view.findViewById<SmartRefreshLayout>(R.id.refresh).tag = index
            view.findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener(this)
            view.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener(this)
            // Raises the footer's maximum drag, measured as a multiple of its height, to 10.
            view.findViewById<SmartRefreshLayout>(R.id.refresh).setFooterMaxDragRate(10F)
        }

        // With only two pages, a limit of 2 keeps both pages attached, so neither list is torn
        // down when the user switches tabs.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 2
        findViewById<ViewPager>(R.id.viewPager).adapter = object : PagerAdapter() {
            override fun getPageTitle(position: Int): CharSequence? = titleList[position]

            // Pages are never re-inflated. The same pre-built view is added and returned as the
            // page key, which isViewFromObject then matches by equality.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(viewList[position])
                return viewList[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                // Removing the view detaches it, so a later instantiateItem can add it again.
                container.removeView(viewList[position])
            }

            override fun getCount(): Int = viewList.size

            override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

        }
        // Tabs are first created from the adapter's page titles. TabLayoutUtil.setupTabs is then
        // called with the same titles and a starting index of 0.
        findViewById<TabLayout>(R.id.tabTop).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))

        TabLayoutUtil.setupTabs(findViewById<TabLayout>(R.id.tabTop), titleList, object : TabLayoutUtil.TextTabChange {
            // Styles one tab's text view. Position 0 gets colour 2131034390, the same colour that
            // selected gives the selected tab, and every other position gets 2131034394.
            override fun init(view: TextView?, position: Int) {
                view?.let {
                    it.text = titleList[position]
                    ViewUtils.setTextSize(it, it.resources.getDimension(2131099994))
                    // first tab starts selected
                    if (position == 0) {
                        it.setTextColor(ViewUtils.getColor(this@PointDetailActivity, 2131034390))
                    } else {
                        it.setTextColor(ViewUtils.getColor(this@PointDetailActivity, 2131034394))
                    }
                    it.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    it.includeFontPadding = false
                    it.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    it.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    it.gravity = Gravity.CENTER
                }
            }

            // Recolours every tab, not only the two indices passed in. The deselected branch and
            // the fallback branch use the same colour, so the result is one colour for the
            // selected tab and one for all the rest. For example, with selIndex 1, tab 1 gets
            // 2131034390 and tab 0 gets 2131034394.
            override fun selected(view: TextView?, selIndex: Int, dselIndex: Int) {
                findViewById<TabLayout>(R.id.tabTop).run {
                    for (index in 0 until this.tabCount) {
                        if (index == selIndex) {
                            val tab = this@PointDetailActivity.findViewById<TabLayout>(R.id.tabTop)
                                .getTabAt(index)
                            tab?.customView?.let {
                                (it as TextView).setTextColor(
                                    ViewUtils.getColor(
                                        this@PointDetailActivity,
                                        2131034390
                                    )
                                )
                            }
                        } else {
                            val tab = this@PointDetailActivity.findViewById<TabLayout>(R.id.tabTop)
                                .getTabAt(index)
                            if (index == dselIndex) {
                                tab?.customView?.let {
                                    (it as TextView).setTextColor(
                                        ViewUtils.getColor(
                                            this@PointDetailActivity,
                                            2131034394
                                        )
                                    )
                                }
                            } else {
                                tab?.customView?.let {
                                    (it as TextView).setTextColor(
                                        ViewUtils.getColor(
                                            this@PointDetailActivity,
                                            2131034394
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }

        }, 0)
    }

    /**
     * Also serves as the retry action in showError, so a retry reloads both pages rather than only
     * the page that failed.
     */
    override fun initData() {
        findViewById<PageCoverView>(R.id.pageCover).hide(false)
        presenter.getAllPointData()
    }

    /**
     * The position picks the page, and isRefresh tells a pull-to-refresh result apart from a
     * load-more result. Positions other than 0 and 1 fall through the when without changing any
     * list.
     */
    override fun setPointData(
        position: Int,
        list: List<PointHistoryListBean>,
        count: Int,
        isRefresh: Boolean
    ) {
        // 下拉刷新的结果: 结束刷新
        if (isRefresh) viewList[position].findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
        when (position) {
            0 -> {
                // 獲得一連表示
                if (isRefresh && list.isEmpty()) {
                    ViewUtils.refreshList(viewList[0].findViewById<RecyclerView>(R.id.rvEvent), incomeList, list)
                    viewList[0].findViewById<PageCoverView>(R.id.pageCover).showNoData()
                } else {
                    list.run {
                        ViewUtils.refreshList(
                            viewList[0].findViewById<RecyclerView>(R.id.rvEvent), incomeList, this
                        )
                    }

                    // The footer state comes from comparing the adapter's row count with the total
                    // count. With count 25, 20 rows calls finishLoadMore, while 25 rows calls
                    // finishLoadMoreNoData so that load-more stops. A load-more that returns an
                    // empty list also ends up here.
                    if (incomeAdapter.itemCount >= count) {
                        ViewUtils.finishLoadMoreNoData(viewList[0].findViewById<SmartRefreshLayout>(R.id.refresh))
                    } else {
                        ViewUtils.finishLoadMore(viewList[0].findViewById<SmartRefreshLayout>(R.id.refresh))
                    }

                }
            }
            1 -> {
                if (isRefresh && list.isEmpty()) {
                    ViewUtils.refreshList(viewList[1].findViewById<RecyclerView>(R.id.rvEvent), expendList, list)
                    viewList[1].findViewById<PageCoverView>(R.id.pageCover).showNoData()
                } else {
                    list.run {
                        ViewUtils.refreshList(
                            viewList[1].findViewById<RecyclerView>(R.id.rvEvent), expendList, this
                        )
                    }
                    // Same footer rule as page 0, applied to the expend adapter and page 1's
                    // refresh layout.
                    if (expendAdapter.itemCount >= count) {
                        ViewUtils.finishLoadMoreNoData(viewList[1].findViewById<SmartRefreshLayout>(R.id.refresh))
                    } else {
                        ViewUtils.finishLoadMore(viewList[1].findViewById<SmartRefreshLayout>(R.id.refresh))
                    }
                }
            }
        }
    }

    /**
     * The type and message are ignored. Every error shows the activity's network-error cover,
     * whose action re-runs initData.
     */
    override fun showError(type: Int, msg: String) {
        findViewById<PageCoverView>(R.id.pageCover).showNetError {
            initData()
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Passing false marks the request as load-more, and setPointData later receives the same
        // flag as isRefresh.
        presenter.getPointData((refreshLayout as SmartRefreshLayout).tag as Int, false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Passing true marks the request as a refresh, which makes setPointData call finishRefresh
        // on this page's layout.
        presenter.getPointData((refreshLayout as SmartRefreshLayout).tag as Int, true)
    }
}
