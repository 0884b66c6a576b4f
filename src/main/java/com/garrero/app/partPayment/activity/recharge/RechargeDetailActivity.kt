/*
 * Shows two paged, pull-to-refresh history lists under a tab strip: recharges on page 0 and
 * consumption on page 1. initView builds both pages from one shared layout, attaches each list to
 * its adapter and tags each refresh layout with its page index. initData asks the presenter for
 * everything at once, and later pull or load-more gestures read that tag back to ask for one
 * page's data. The presenter answers through setRechargeData, which writes into the list behind
 * that page's adapter and then decides whether more can be loaded.
 */
package com.garrero.app.partPayment.activity.recharge

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.lib.libcommon.base.BaseMVPActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.garrero.app.R
import com.garrero.app.partPayment.adapter.ConsumeHistoryAdapter
import com.garrero.app.partPayment.adapter.RechargeHistoryAdapter
import com.garrero.app.partPayment.bean.PaymentHistoryListBean
import com.garrero.app.partPayment.mvp.contract.RechargeDetailContract
import com.garrero.app.partPayment.mvp.presenter.RechargeDetailPresenterImpl
import com.garrero.app.util.TabLayoutUtil
import com.garrero.app.view.PageCoverView
import kotlinx.android.synthetic.main.activity_recharge_detail.*
import com.lib.libcommon.util.ViewUtils
import app.ui.ToolbarHelper

/**
 * 充值記錄
 * */

class RechargeDetailActivity : BaseMVPActivity<RechargeDetailContract.Presenter>(),
    RechargeDetailContract.View, OnRefreshLoadMoreListener {

    /**
     * Both pages inflate the same layout, so each holds its own rvEvent, refresh and pageCover
     * views, and the list index is the page index used everywhere else. It is lazy because
     * inflation needs the activity as context.
     */
    private val viewList by lazy {
        listOf(
            ViewUtils.inflate(this, R.layout.include_recycler_view_refresh),
            ViewUtils.inflate(this, R.layout.include_recycler_view_refresh)
        )
    }
    /**
     * Indexed like viewList; it feeds both the pager titles and the custom tab text.
     */
    private val titleList by lazy {
        listOf(
            ViewUtils.getString(this, R.string.recharge),
            ViewUtils.getString(this, R.string.consume)
        )
    }
    /**
     * This list object is handed to the adapter and later filled through ViewUtils.updateList, so
     * it must stay the same instance the adapter holds.
     */
    private val rechargeList = arrayListOf<PaymentHistoryListBean>()
    private val rechargeAdapter by lazy { RechargeHistoryAdapter(this, rechargeList) }

    private val consumeList = arrayListOf<PaymentHistoryListBean>()
    private val consumeAdapter by lazy { ConsumeHistoryAdapter(this, consumeList) }

    /**
     * The presenter is set at construction, so it already exists when initView and initData run.
     */
    init {
        this.presenter = RechargeDetailPresenterImpl(this, coroutineContext)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_recharge_detail
    }

    override fun getToolbar(): View {
        return toolbar
    }

    override fun initView() {
        ToolbarHelper(this)
            .setRightButtonText(R.string.insurance)

        // The order of this list fixes what index 0 and 1 mean for setRechargeData, onRefresh and
        // onLoadMore.
        viewList.forEachIndexed { position, view ->
            //設置rv
            view.findViewById<RecyclerView?>(R.id.rvEvent).let {
                it?.run {
                    layoutManager = LinearLayoutManager(
                        this@RechargeDetailActivity,
                        RecyclerView.VERTICAL,
                        false
                    )
                    when (position) {
                        0 -> {
                            adapter = rechargeAdapter
                        }
                        1 -> {
                            adapter = consumeAdapter
                        }
                    }
                }
            }

            // The tag is the only link from a refresh callback back to its page; onRefresh and
            // onLoadMore cast it to Int, so every refresh layout that uses this activity as
            // listener needs it set.
            view.findViewById<SmartRefreshLayout>(R.id.refresh).apply {
                tag = position
                setOnLoadMoreListener(this@RechargeDetailActivity)
                setOnRefreshListener(this@RechargeDetailActivity)
                setFooterMaxDragRate(10f)
            }
        }

        // With two pages, a limit of 2 keeps both pages attached, so the list that is off screen
        // keeps its loaded rows.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = object : PagerAdapter() {

            override fun getPageTitle(position: Int): CharSequence? {
                return titleList[position]
            }

            // The pager gets the same prebuilt view for a position instead of a new one, and that
            // view is returned as the key so isViewFromObject can match it by equality.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(viewList[position])
                return viewList[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                // Only detaches the view; it stays in viewList for the next instantiateItem.
                container.removeView(viewList[position])
            }

            override fun getCount() = viewList.size

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view == obj
            }
        }

        tabTop.setupWithViewPager(viewPager)
        TabLayoutUtil.setupTabs(
            tabTop,
            titleList,
            object : TabLayoutUtil.TextTabChange {
                // Called per tab; page 0 starts in the title color to match the pager's first
                // page.
                override fun init(tab: TextView?, position: Int) {
                    tab?.run {
                        text = titleList[position]
                        ViewUtils.setTextSizePx(
                            this,
                            resources.getDimension(R.dimen.text_size_small)
                        )
                        setTextColor(
                            ViewUtils.getColor(
                                this@RechargeDetailActivity, (if (position == 0) {
                                    R.color.colorTextTitle
                                } else {
                                    R.color.colorTextNormal
                                })
                            )
                        )
                        setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                        includeFontPadding = false
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        gravity = Gravity.CENTER
                    }
                }

                // Recolors every tab rather than only the old and new ones, so exactly the tab at
                // position ends up highlighted.
                override fun selected(tab: TextView?, position: Int, oldPosition: Int) {
                    tabTop.run {
                        for (childId in 0 until tabCount) {
                            getTabAt(childId)?.customView?.let { item ->
                                (item as TextView).run {
                                    setTextColor(
                                        ViewUtils.getColor(
                                            this@RechargeDetailActivity, (if (childId == position) {
                                                R.color.colorTextTitle
                                            } else {
                                                R.color.colorTextNormal
                                            })
                                        )
                                    )
                                }
                            }
                        }
                    }
                }

            },
            0
        )
    }

    /**
     * position picks the page, isRefresh tells a refresh from a load-more, and count is the total
     * the list can reach.
     */
    override fun setRechargeData(
        position: Int,
        list: List<PaymentHistoryListBean>,
        count: Int,
        isRefresh: Boolean
    ) {
        when (position) {
            0 -> {
                // An empty refresh result shows that page's own no-data cover; an empty load-more
                // result falls through to the else branch.
                if (isRefresh && list.isEmpty()) {
                    viewList[0].findViewById<PageCoverView>(R.id.pageCover).showNoData()
                } else {
                    ViewUtils.updateList(
                        viewList[0].findViewById<RecyclerView>(R.id.rvEvent),
                        rechargeList,
                        list
                    )
                    // Example with count 25: with 20 rows in the adapter the footer is finished
                    // and loading more stays possible; once it holds 25 or more, no more data is
                    // set.
                    if (rechargeAdapter.itemCount >= count) {
                        ViewUtils.setNoMoreData(viewList[0].findViewById<SmartRefreshLayout>(R.id.refresh))
                    } else {
                        ViewUtils.finishLoadMore(viewList[0].findViewById<SmartRefreshLayout>(R.id.refresh))
                    }
                }
            }
            1 -> {
                // Same rules as page 0, applied to the consume list and page 1's views.
                if (isRefresh && list.isEmpty()) {
                    viewList[1].findViewById<PageCoverView>(R.id.pageCover).showNoData()
                } else {
                    ViewUtils.updateList(
                        viewList[1].findViewById<RecyclerView>(R.id.rvEvent),
                        consumeList,
                        list
                    )
                    if (consumeAdapter.itemCount >= count) {
                        ViewUtils.setNoMoreData(viewList[1].findViewById<SmartRefreshLayout>(R.id.refresh))
                    } else {
                        ViewUtils.finishLoadMore(viewList[1].findViewById<SmartRefreshLayout>(R.id.refresh))
                    }
                }
            }
        }
    }

    override fun initData() {
        // This pageCover is the activity's own cover, not the per-page ones inside viewList;
        // loadingEnd hides it, and showError turns it into a retry that reruns initData.
        pageCover.showLoading(false)
        presenter.getAllRechargeData()
    }

    override fun showError(type: Int, msg: String) {
        pageCover.showNetError { initData() }
    }

    override fun loadingStart() {}

    override fun loadingEnd() {
        pageCover.hide()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Reads the page index set in initView; false reaches setRechargeData as isRefresh, so an
        // empty result does not show the no-data cover.
        val position = (refreshLayout as SmartRefreshLayout).tag as Int
        presenter.getRechargeData(position, false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // true marks a refresh, so an empty result shows that page's no-data cover.
        val position = (refreshLayout as SmartRefreshLayout).tag as Int
        presenter.getRechargeData(position, true)
    }

}
