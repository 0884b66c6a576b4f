/*
 * Shows a three-column grid of items filtered by tag, state, sort and pay selections, with
 * pull-to-refresh and load-more paging. Data comes from the presenter: loadData asks for
 * everything, then setTagList fills both selector views and setMangaList replaces or appends grid
 * rows. An inline selector and a popup selector share one listener, and any change restarts a 300
 * ms delay before one refresh reloads with the current selections. The collapsing app bar shifts a
 * cover view and fades a drop-down button that opens the popup. The popup's open state is stored
 * in its root view's tag.
 */
package com.garrero.app.partHome.fragment

import android.os.Handler
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.gyf.immersionbar.ImmersionBar
import com.lib.libcommon.base.BaseLazyMVPFragment
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.garrero.app.R
import com.garrero.app.partHome.adapter.SortMangaAdapter
import com.garrero.app.partHome.bean.SortMangaListBean
import com.garrero.app.partHome.bean.SortTagBean
import com.garrero.app.partHome.mvp.contract.DiscoverSortContract
import com.garrero.app.partHome.mvp.presenter.DiscoverSortPresenterImpl
import com.garrero.app.util.AnimUtil
import com.garrero.app.view.MangaSortView
import com.lib.libcommon.util.ViewUtils
import app.track.TrackAdapter
import com.lib.libcommon.event.EventMessage
import kotlinx.android.synthetic.main.frg_discover_sort.*

class DiscoverSortFragment :
    BaseLazyMVPFragment<DiscoverSortContract.Presenter>(),
    DiscoverSortContract.View,
    OnRefreshListener,
    OnLoadMoreListener {

    // Backing list owned by this fragment and shared with the adapter; ViewUtils.replaceList and
    // appendList change it in place so the adapter sees the same instance.
    private val sortMangaList by lazy { arrayListOf<SortMangaListBean>() }
    private val adapter by lazy { SortMangaAdapter(requireActivity(), sortMangaList) }
    private val handler by lazy { Handler() }
    // Reloads the list once the selection has stopped changing
    private val countDownRunnable by lazy {
        // The selections are read when the runnable runs, not when it is posted, so the reload
        // uses the last choice made during the delay.
        Runnable {
            presenter.getMangaList(
                true,
                sortView.tagResult,
                sortView.statResult,
                sortView.sortResult,
                sortView.payResult
            )
        }
    }

    //region life
    init {
        // The presenter is created at construction, so it exists before any lifecycle callback or
        // listener calls it.
        presenter =
            DiscoverSortPresenterImpl(
                this,
                coroutineContext
            )
    }

    override fun getLayoutId(): Int = R.layout.frg_discover_sort

    override fun onFragmentTab(visible: Boolean) {
        TrackAdapter.onFragmentTab(this, javaClass.name, visible)
    }

    override fun onPause() {
        super.onPause()
        showOrHidePopup(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also cleared here in case a delayed reload is still queued when the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops any queued reload so it doesn't run after the views are gone.
        handler.removeCallbacksAndMessages(null)
    }
    //endregion

    //region event

    override fun postEvent() {
        val event = EventMessage(153, true)
        EventMessage.post(event)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        val sortView = sortView
        // Refresh passes true so setMangaList replaces the list with the first page for the
        // current selections.
        presenter.getMangaList(
            true,
            sortView.tagResult,
            sortView.statResult,
            sortView.sortResult,
            sortView.payResult
        )
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        val sortView = sortView
        // Passes false, so the result is appended to the existing rows.
        presenter.getMangaList(
            false,
            sortView.tagResult,
            sortView.statResult,
            sortView.sortResult,
            sortView.payResult
        )
    }

    //endregion

    //region initView
    override fun initView() {
        pageCover.hide(false)
        pageCover.pivotX = 0f
        pageCover.pivotY = 0f
        // Header height is the status bar plus 52 dp; for example a 72 px status bar plus 156 px
        // gives 228 px, used for both the toolbar background and the cover's top padding.
        val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        val headerHeight = statusBarHeight + ViewUtils.dp(52)
        toolBarBg.layoutParams.height = headerHeight
        pageCover.setPadding(0, headerHeight, 0, 0)
        sortMangaGrid.layoutManager = GridLayoutManager(requireContext(), 3)
        sortMangaGrid.adapter = adapter
        ViewUtils.setPadding(sortMangaGrid, bottom = ViewUtils.dp(8))
        ViewUtils.attach(sortDropDownBtn)
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            var collapsed = false
            override fun onOffsetChanged(layout: AppBarLayout, verticalOffset: Int) {
                // Moves the cover up by half of the app bar's remaining collapsible height; for
                // example height 600, offset -200 and minimum height 150 give -(250)/2 = -125.
                pageCover.translationY = -(appBarLayout.height + verticalOffset - sortView.minimumHeight) / 2f
                // The bar counts as collapsed once its visible height is within 110% of 52 dp, for
                // example at most 171.6 px when 52 dp is 156 px.
                if ((appBarLayout.height + verticalOffset) <= ViewUtils.dp(52) * 1.1) {
                    // The collapsed flag makes each fade start only on a state change, not on
                    // every offset callback.
                    if (!collapsed) {
                        collapsed = true
                        sortDropDownBtn.animation?.setAnimationListener(null)
                        sortDropDownBtn.animation?.cancel()
                        AnimUtil.fadeView(sortDropDownBtn, 0f, 1f, 200)
                    }
                } else {
                    if (collapsed) {
                        collapsed = false
                        sortDropDownBtn.animation?.setAnimationListener(null)
                        sortDropDownBtn.animation?.cancel()
                        AnimUtil.fadeView(sortDropDownBtn, 1f, 0f, 200)
                    }
                }
            }
        })

        refresh.setEnableLoadMore(true)
        refresh.setOnLoadMoreListener(this)
        refresh.setEnableRefresh(true)
        refresh.setOnRefreshListener(this)
        // A large footer drag rate lets the load-more footer be pulled well past its own height.
        refresh.setFooterMaxDragRate(10f)

        val listener = object : MangaSortView.OnSelectChangedListener {
            override fun onChange(tag: Int, sort: Int, year: Int, state: Int) {
                // Debounce: each change cancels the pending reload and starts the 300 ms wait
                // again, so three changes within 300 ms cause one load.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed(countDownRunnable, 300)
            }
        }
        sortView.parentSortView = popSortView
        popSortView.attachToParent(sortView, true)
        sortView.setOnSelectChangedListener(listener)
        // Both selectors use the same listener, so a change in either one feeds the same single
        // debounced reload.
        popSortView.setOnSelectChangedListener(listener)
        ViewUtils.onClick(sortDropDownBtn, block = { showOrHidePopup(true) })
        popSortViewRoot.setOnTouchListener { _, _ ->
            showOrHidePopup(false)
            // Returning true consumes the touch, so a tap on the popup backdrop only closes the
            // popup.
            true
        }
        ViewUtils.initPopup(popSortView)
    }

    override fun onLazyLoadFinished() {

    }

    override fun loadingStart() {

    }

    override fun loadingEnd() {
        ViewUtils.stopLoading(refresh)
    }

    override fun showError(type: Int, msg: String) {
        // On retry the cover shows loading and the whole load starts again through loadData.
        pageCover.showNetError {
            pageCover.showLoading()
            loadData()
        }
    }
    //endregion

    //region method
    override fun loadData() {
        presenter.getAllData()
    }

    override fun setTagList(list: List<SortTagBean>) {
        ViewUtils.show(appBarLayout)
        val data = arrayListOf<String>()
        // A fixed first entry comes before the server tags, so each server tag's index in the
        // selector is one higher than in the list.
        data.add("全部")
        for (item in list) {
            // A null tag name becomes an empty entry, so the later items keep their positions.
            data.add(item.name ?: "")
        }
        sortView.setTagData(data)
        popSortView.setTagData(data)
    }

    override fun setMangaList(
        list: List<SortMangaListBean>,
        total: Int,
        isRefresh: Boolean
    ) {
        pageCover.hide()
        when {
            isRefresh -> {

                ViewUtils.replaceList(sortMangaGrid, sortMangaList, list)
            }
            else -> {
                ViewUtils.appendList(sortMangaGrid, sortMangaList, list)
            }
        }
        // Paging stops once the loaded count reaches the total; for example with a total of 45,
        // pages of 20, 20 and 5 stop only after the third page.
        if (sortMangaList.size >= total) {
            ViewUtils.setNoMoreData(refresh)
        } else {
            refresh.setNoMoreData(false)
        }
        // An empty result, after a refresh, shows the no-data cover over the grid.
        if (sortMangaList.size == 0) {
            pageCover.showNoData()
        } else {
            pageCover.hide()
        }
    }
    //endregion

    //region
    private fun showOrHidePopup(visible: Boolean) {
        // The tag records whether the popup is open, so hiding only animates when it was shown; a
        // null tag, before the first open, counts as closed.
        if (visible) {
            // Any running animation is cancelled and its listener removed first, so an earlier
            // hide's end callback can't hide the root again.
            popSortViewRoot.animation?.setAnimationListener(null)
            popSortViewRoot.animation?.cancel()
            ViewUtils.show(popSortViewRoot)
            AnimUtil.slide(
                popSortViewRoot,
                0f,
                0f,
                -1f,
                0f,
                200,
                interpolator = DecelerateInterpolator()
            )
            popSortViewRoot.tag = true
        } else if (popSortViewRoot.tag as Boolean? == true) {
            popSortViewRoot.animation?.setAnimationListener(null)
            popSortViewRoot.animation?.cancel()
            AnimUtil.slide(
                popSortViewRoot,
                0f,
                0f,
                0f,
                -1f,
                200,
                interpolator = AccelerateInterpolator(),
                onEnd = {
                    popSortViewRoot.clearAnimation()
                    ViewUtils.hide(popSortViewRoot)
                }
            )
            popSortViewRoot.tag = false
        }
    }
    //endregion
}
