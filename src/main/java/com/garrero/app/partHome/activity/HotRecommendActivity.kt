/*
 * Shows a paged list of hot manga in a pull-to-refresh RecyclerView, with the presenter fetching
 * pages and calling back into this view. initData and pull-to-refresh request the first page
 * (isRefresh true), and load-more requests the next one (false). setHotMangaList either replaces
 * or appends the rows in adapter.mangaList. showError ends the refresh or load as failed and
 * covers the page only when no rows are shown. Every callback reads or changes that one adapter
 * list.
 */
package com.garrero.app.partHome.activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lib.libcommon.util.dp
import com.lib.libcommon.util.finishLoading as finishRefreshAndLoad
import com.lib.libcommon.util.setItemSpacing as setRecyclerSpacing
import com.lib.libcommon.base.BaseMVPActivity
import app.ui.ToolbarHelper
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.garrero.app.R
import com.garrero.app.partHome.adapter.HotRecommendAdapter
import com.garrero.app.partHome.bean.HotMangaBean
import com.garrero.app.partHome.bean.HotMangaListBean
import com.garrero.app.partHome.mvp.contract.HotRecommendContract
import com.garrero.app.partHome.mvp.presenter.HotRecommendPresenterImpl
import kotlinx.android.synthetic.main.activity_hot_recommend.*

/**
 * 热门推荐
 */
class HotRecommendActivity : BaseMVPActivity<HotRecommendContract.Presenter>(), HotRecommendContract.View, OnRefreshLoadMoreListener {

    init {
        // The presenter is assigned at construction, so initData and both refresh listeners find
        // it already set.
        presenter = HotRecommendPresenterImpl(this, coroutineContext)
    }

    // Starts with no rows; setHotMangaList fills it through adapter.mangaList.
    private val adapter: HotRecommendAdapter by lazy {
        val list = ArrayList<HotMangaListBean>()
        HotRecommendAdapter(this, list)
    }

    override fun initView() {

        ToolbarHelper(this).setRightButtonText(R.string.edit)

        rvEvent.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvEvent.adapter = adapter
        rvEvent.setRecyclerSpacing(top = dp(12))

        refresh.setEnableLoadMore(true)
        refresh.setOnLoadMoreListener(this)
        refresh.setEnableRefresh(true)
        refresh.setOnRefreshListener(this)

        refresh.setFooterMaxDragRate(10f)

    }

    override fun setHotMangaList(bean: HotMangaBean, isRefresh: Boolean) {
        pageCover.hide()
        // Only a refresh with a null or empty list shows the empty cover. An empty load-more page
        // falls through, appends nothing and keeps the existing rows.
        if (isRefresh && bean.list.isNullOrEmpty()) {
            pageCover.showEmpty(R.string.empty_message)
            refresh.finishRefreshAndLoad()
            return
        }
        // A null list appends nothing, but the refresh or load is still finished below.
        bean.list?.let {
            if (isRefresh) {
                // A refresh replaces every row, so the whole data set is reported changed.
                adapter.mangaList.clear()
                adapter.mangaList.addAll(it)
                adapter.notifyDataSetChanged()
            } else {
                // For example, with 20 rows shown and a page of 10 arriving, start is 20 and
                // notifyItemRangeInserted(20, 10) binds only the new rows.
                val start = adapter.mangaList.size
                adapter.mangaList.addAll(it)
                adapter.notifyItemRangeInserted(start, it.size)
            }
        }
        refresh.finishRefreshAndLoad()
    }

    override fun getLayoutId() = R.layout.activity_hot_recommend

    override fun getToolbar() = toolbar

    override fun initData() {
        // Also runs as the retry action of the network-error cover in showError, so a retry
        // reloads page one.
        pageCover.hide(false)
        presenter.getHotMangaList(true)
    }

    override fun loadingStart() {

    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        presenter.getHotMangaList(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        presenter.getHotMangaList(true)
    }

    override fun showError(type: Int, msg: String) {
        // 结束刷新/加载 (失败); 已有列表时不遮住它
        refresh.finishRefresh(false)
        refresh.finishLoadMore(false)
        // The error cover appears only when the list is empty; otherwise the rows already loaded
        // stay visible.
        if (adapter.mangaList.isEmpty()) pageCover.showNetError {
            initData()
        }
    }

    override fun loadingEnd() {

    }
}
