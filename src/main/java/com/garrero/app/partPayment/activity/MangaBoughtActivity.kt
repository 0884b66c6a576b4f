/*
 * Shows the user's bought manga as a paged, pull-to-refresh list that the presenter fills through
 * setMangaData or clears to an error through showError. A refresh asks for the first page with
 * isRefresh true, and pulling up asks for the next page with false. mangaList is shared with the
 * adapter, so setMangaData changes it before telling the RecyclerView. After each page, load-more
 * is turned on or off by comparing the reported total with the rows held.
 */
package com.garrero.app.partPayment.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lib.libcommon.base.BaseMVPActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.garrero.app.R
import com.garrero.app.partPayment.adapter.MangaBoughtAdapter
import com.garrero.app.partPayment.bean.MangaBoughtBean
import com.garrero.app.partPayment.bean.MangaBoughtListBean
import com.garrero.app.partPayment.mvp.contract.MangaBoughtContract
import com.garrero.app.partPayment.mvp.presenter.MangaBoughtPresenterImpl
import com.garrero.app.view.PageCoverView
import com.lib.libcommon.util.addItems
import com.lib.libcommon.util.disableLoadMore
import com.lib.libcommon.util.enableLoadMore
import com.lib.libcommon.util.setItems
import com.lib.libcommon.event.EventMessage
import app.ui.ToolbarHelper
import org.greenrobot.eventbus.Subscribe

class MangaBoughtActivity : BaseMVPActivity<MangaBoughtContract.Presenter>(), MangaBoughtContract.View,
    OnRefreshLoadMoreListener {
    /**
     * Set by onEvent and cleared by onResume, which then reloads once, so several events before
     * the next resume cause a single reload.
     */
    var needsRefresh = false

    @Subscribe
    fun onEvent(event: EventMessage) {
        // Only code 293 marks the list stale; other codes are ignored.
        if (event.code == 293){
            needsRefresh = true
        }
    }
    /**
     * The adapter receives this same instance in initView, so clearing or appending here is what
     * it displays.
     */
    val mangaList by lazy { ArrayList<MangaBoughtListBean>() }

    init {
        // Set in the constructor so the presenter exists before initData or the refresh listeners
        // call it.
        setPresenter(MangaBoughtPresenterImpl(this, coroutineContext))
    }

    override fun getLayoutId() = R.layout.activity_manga_bought

    override fun getToolbar(): View {
        return findViewById(R.id.toolbar)
    }

    override fun initData() {
        findViewById<PageCoverView>(R.id.pageCover).showLoading()
        presenter.getMangaData(true)
    }

    override fun initView() {
        ToolbarHelper(this).setRightButtonText(R.string.history_title)
        findViewById<RecyclerView>(R.id.rvEvent).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvEvent).adapter = MangaBoughtAdapter(this, mangaList)
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener(this)
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.refresh).setFooterMaxDragRate(10f)
    }

    override fun shouldShowToolbar(): Boolean {
        return true
    }

    override fun loadingEnd() {
    }

    override fun loadingStart() {
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        presenter.getMangaData(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        presenter.getMangaData(true)
    }

    override fun onResume() {
        super.onResume()
        if (needsRefresh){
            needsRefresh = false
            // Goes through initData, so the loading cover shows and the first page is fetched
            // again.
            initData()
        }
    }

    override fun setMangaData(bean: MangaBoughtBean, isRefresh: Boolean) {
        val pageCover = findViewById<PageCoverView>(R.id.pageCover)

        pageCover.hide()

        // Show empty view if data is empty on refresh
        if (isRefresh && bean.list.isNullOrEmpty()) {
            pageCover.showEmpty(R.string.no_bought_found)
            return
        }

        // A refresh replaces the backing list, while load-more appends to it.
        if (isRefresh) {
            mangaList.clear()
            mangaList.addAll(bean.list ?: listOf())
            findViewById<RecyclerView>(R.id.rvEvent).setItems(mangaList, bean.list ?: listOf())
        } else {
            mangaList.addAll(bean.list ?: listOf())
            findViewById<RecyclerView>(R.id.rvEvent).addItems(mangaList, bean.list ?: listOf())
        }
        // Example: a total of 45 with 20 rows held keeps load-more on and resets the no-more-data
        // footer; once 45 rows are held, 45 <= 45 turns it off. A null total counts as 0, which
        // disables it.
        if ((bean.total ?: 0) <= mangaList.size) {
            findViewById<SmartRefreshLayout>(R.id.refresh).disableLoadMore()
        }else{
            findViewById<SmartRefreshLayout>(R.id.refresh).enableLoadMore()
            findViewById<SmartRefreshLayout>(R.id.refresh).setNoMoreData(false)
        }
    }

    override fun showError(type: Int, msg: String) {
        // Retry reruns initData from the first page; type and msg are not used.
        findViewById<PageCoverView>(R.id.pageCover).showNetError { initData() }
    }
}
