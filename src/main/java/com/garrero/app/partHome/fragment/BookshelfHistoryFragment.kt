/*
 * Shows the signed-in user's history in a pull-to-refresh list and lets the user select and delete
 * entries in an edit mode. The fragment asks its presenter for data, and the presenter answers
 * through setHistoryList, delSuccess or showError. Each of these changes the shared historyList
 * that the adapter draws from, then updates the cover view and the edit button. Edit mode sets the
 * adapter's editMode flag, slides the bottom bar in or out and adjusts the list's bottom margin.
 * Event-bus messages and onResume decide when to reload, using the historyLoaded and needsRefresh
 * flags.
 */
package com.garrero.app.partHome.fragment

import android.content.Intent
import android.util.Log
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.cache.AppCache
import com.lib.libcommon.event.EventMessage
import app.track.TrackAdapter
import com.lib.libcommon.util.setStatusBarPadding as applyStatusBarPadding
import com.lib.libcommon.util.setStatusBarPadding as applyToolbarHeight
import com.lib.libcommon.util.dp
import com.lib.libcommon.util.finishLoading as finishRefreshing
import com.lib.libcommon.util.getString as getStringOf
import com.lib.libcommon.util.hide
import com.lib.libcommon.util.clickWithDelay as onClick
import com.lib.libcommon.util.setItemSpacing
import com.lib.libcommon.util.show
import com.lib.libcommon.util.updateList
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseLazyMVPFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.garrero.app.R
import com.garrero.app.dialog.DefaultDialog
import com.garrero.app.partGeneral.bean.HistoryListBean
import com.garrero.app.partHome.adapter.HistoryMangaAdapter
import com.garrero.app.partHome.mvp.contract.BookshelfHistoryContract
import com.garrero.app.partHome.mvp.presenter.BookshelfHistoryPresenterImpl
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.util.AnimUtil
import com.garrero.app.view.GalleryRecyclerView
import com.garrero.app.view.PageCoverView
import org.greenrobot.eventbus.Subscribe

class BookshelfHistoryFragment : BaseLazyMVPFragment<BookshelfHistoryContract.Presenter>(),
    BookshelfHistoryContract.View,
    OnRefreshListener {
    /**
     * Starts the page in TrackAdapter's page tracker when the tab becomes visible and ends it when
     * hidden. The log message is built on every call but is written only when TrackAdapter.isDebug
     * is true.
     */
    override fun onFragmentTab(isVisible: Boolean) {
        val fragmentPath = BookshelfHistoryFragment::class.java.name
        val message =
            StringBuilder("onFragmentTab(").append(javaClass.name)
                .append(": Fragment, ")
                .append(fragmentPath).append(": String, ").append(isVisible)
                .append(": Boolean)")
        if (TrackAdapter.isDebug) {
            Log.e("TrackAdapter", message.toString())
        }
        if (isVisible) {
            TrackAdapter.pageTracker.onPageStart(fragmentPath)
        } else {
            TrackAdapter.pageTracker.onPageEnd(fragmentPath)
        }
    }

    override fun getLayoutId(): Int = 2131492951
    override fun isLazyLoadEnabled(): Boolean = true
    /**
     * Set once a fetch has been requested for a signed-in user, not when it succeeds. Event 258
     * clears it so that event 256 can load again.
     */
    var historyLoaded = false
    /**
     * Set by event 275 only after a load; onResume refreshes once and then clears it.
     */
    var needsRefresh = false
    /**
     * The same list instance is handed to the adapter, so every in-place change here must be
     * followed by a notify call or by updateList.
     */
    internal val historyList: ArrayList<HistoryListBean> by lazy { ArrayList<HistoryListBean>() }
    val historyAdapter: HistoryMangaAdapter by lazy {
        HistoryMangaAdapter(
            getHostActivity(),
            historyList
        )
    }
    /**
     * The ids must be collected before exitEdit, because exitEdit resets every isChecked flag. If
     * the order were reversed, the presenter would receive an empty id list.
     */
    internal val deleteDialog: DefaultDialog by lazy {
        DefaultDialog(
            getHostActivity(),
            2131755061,
            -1,
            2131755133,
            2131755424
        ).apply {
            setClickListener({
                val toDeleteIdList =
                    historyList.filter { it.isChecked }.map { it.id }
                exitEdit()
                presenter.delHistory(historyList, toDeleteIdList)
            })
        }
    }

    init {
        // The presenter is created at construction, so it exists before any lifecycle callback or
        // click uses it.
        presenter = BookshelfHistoryPresenterImpl(this, coroutineContext)
    }

    override fun initView() {
        requireView().findViewById<PageCoverView>(R.id.pageCover).showLoading(false)
        // A signed-out user sees a login cover. Its click checks the sign-in state again before
        // opening LoginActivity, since the user may have signed in while the cover was showing.
        if (AppCache.userCache.get()?.userInfoBO == null) {
            requireView().findViewById<PageCoverView>(R.id.pageCover).showLogin(
                2131755123,
                2131755117,
                false
            ) {
                val hostActivity = getHostActivity()
                if (AppCache.userCache.get()?.userInfoBO == null) {
                    hostActivity.startActivity(Intent(hostActivity, LoginActivity::class.java))
                }
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.toolBar)
            .applyStatusBarPadding(getHostActivity())
        requireView().findViewById<RelativeLayout>(R.id.toolBar)
            .applyToolbarHeight(getHostActivity(), 52.dp)
        requireView().findViewById<GalleryRecyclerView>(R.id.historyMangaList).apply {
            layoutManager = LinearLayoutManager(
                getHostActivity()
            )
            adapter = historyAdapter
            requireView().findViewById<GalleryRecyclerView>(R.id.historyMangaList)
                .setItemSpacing(vertical = 6.dp)
            setHasFixedSize(true)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).apply {
            setNoMoreData(true)
            setEnableRefresh(true)
            setOnRefreshListener(this@BookshelfHistoryFragment)
            setFooterMaxDragRate(10f)
        }

        // Stays hidden until setHistoryList or delSuccess finds entries to edit.
        requireView().findViewById<TextView>(R.id.edit).hide()
        // On an empty list it shows a toast instead of entering edit mode; otherwise each click
        // toggles edit mode.
        requireView().findViewById<TextView>(R.id.edit).onClick(0L) {
            val inEditMode = historyAdapter.editMode
            if (historyList.isEmpty()) {
                ToastUtil.show(2131755094)
            } else if (!inEditMode) {
                enterEdit(null)
            } else {
                exitEdit()
            }
        }
        // A long press enters edit mode with the pressed item already checked.
        historyAdapter.onLongClick = ::enterEdit
        val clickListener = HistorySelectAllClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.selectAllBtn).onClick(0L, clickListener)
        // The checkbox only displays the state. Taps reach the enclosing selectAllBtn listener,
        // and the adapter's onCheckChanged callback keeps the checkbox in step.
        requireView().findViewById<CheckBox>(R.id.selectAllCheckBox).isClickable = false
        historyAdapter.onCheckChanged = HistorySelectAllStateUpdater(this)
        requireView().findViewById<LinearLayout>(R.id.deleteBtn)
            .onClick(block = HistoryDeleteClickListener(this))
    }

    override fun initListener() {
    }

    override fun initData() {
    }

    /**
     * Does nothing while signed out, so historyLoaded stays false and a later event 256 can
     * trigger the load.
     */
    override fun loadData() {
        if (AppCache.userCache.get()?.userInfoBO != null) {
            presenter.getHistoryList()
            historyLoaded = true
        }
    }

    /**
     * Returns early when edit mode is off, so onPause and the delete dialog can call it at any
     * time. The list's bottom margin is reset when the animation starts, and the bar is hidden
     * only when it ends.
     */
    fun exitEdit() {
        if (!historyAdapter.editMode) return
        historyAdapter.editMode = false
        historyAdapter.notifyDataSetChanged()
        requireView().findViewById<TextView>(R.id.edit).text =
            getStringOf(2131755159)
        for (historyItem in historyList) {
            historyItem.isChecked = false
        }
        requireView().findViewById<CheckBox>(R.id.selectAllCheckBox).isChecked = false
        AnimUtil.animate(
            requireView().findViewById<LinearLayout>(R.id.bottomEditBar),
            0f, 0f, 0f, 1f, 200,
            onStart = {
                val layoutParams = requireView().findViewById<GalleryRecyclerView>(R.id.historyMangaList)
                    .layoutParams as ViewGroup.MarginLayoutParams?
                layoutParams?.bottomMargin = 0
                requireView().findViewById<GalleryRecyclerView>(R.id.historyMangaList).layoutParams =
                    layoutParams
            },
            onEnd = {
                requireView().findViewById<LinearLayout>(R.id.bottomEditBar).clearAnimation()
                requireView().findViewById<LinearLayout>(R.id.bottomEditBar).hide()
            }
        )
    }

    /**
     * The bean is null when called from the edit button and is the pressed item when called from a
     * long press. The 48dp bottom margin is applied after the bar animation ends, so the last rows
     * are not hidden behind the bar.
     */
    internal fun enterEdit(bean: HistoryListBean?) {
        bean?.isChecked = true
        historyAdapter.editMode = true
        historyAdapter.notifyDataSetChanged()
        requireView().findViewById<TextView>(R.id.edit).text = getStringOf(2131755110)
        AnimUtil.animate(
            requireView().findViewById<LinearLayout>(R.id.bottomEditBar),
            0f, 0f, 1f, 0f, 200,
            onStart = {
                requireView().findViewById<LinearLayout>(R.id.bottomEditBar).show()
            },
            onEnd = {
                val layoutParams = requireView().findViewById<GalleryRecyclerView>(R.id.historyMangaList)
                    ?.layoutParams as ViewGroup.MarginLayoutParams?
                layoutParams?.bottomMargin = 48.dp
                requireView().findViewById<GalleryRecyclerView>(R.id.historyMangaList).layoutParams =
                    layoutParams
            }
        )
    }

    /**
     * HistoryDiffCallback merges the new list into historyList in place. The select-all box is
     * reset because earlier selections may not match the new contents.
     */
    override fun setHistoryList(list: List<HistoryListBean>) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefreshing()
        requireView().findViewById<PageCoverView>(R.id.pageCover).hide()
        requireView().findViewById<GalleryRecyclerView>(R.id.historyMangaList).updateList(
            historyList,
            list,
            callback = HistoryDiffCallback()
        )
        requireView().findViewById<CheckBox>(R.id.selectAllCheckBox).isChecked = false
        // An empty result hides the edit button and shows an empty cover. Clicking that cover
        // posts event 273.
        if (historyList.size == 0) {
            requireView().findViewById<TextView>(R.id.edit).hide()
            requireView().findViewById<PageCoverView>(R.id.pageCover).showEmpty(
                2131755122,
                2131755116
            ) {
                EventMessage.post(EventMessage(273))
            }
        } else {
            requireView().findViewById<TextView>(R.id.edit).show()
        }
    }

    /**
     * Each position is looked up before the bean is removed, so notifyItemRemoved gets the index
     * the adapter still shows.
     */
    override fun delSuccess(listDel: List<HistoryListBean>) {
        if (listDel.isEmpty()) return
        for (delHistoryBean in listDel) {
            val position = historyList.indexOf(delHistoryBean)
            historyList.remove(delHistoryBean)
            historyAdapter.notifyItemRemoved(position)
        }
        // Only entries with titleType <= 0 count here. For example, if the two remaining entries
        // both have titleType 1, the count is 0 and the empty cover is shown even though the list
        // is not empty.
        if (historyList.count { it.titleType <= 0 } <= 0) {
            requireView().findViewById<TextView>(R.id.edit).hide()
            requireView().findViewById<PageCoverView>(R.id.pageCover).showEmpty(
                2131755122,
                2131755116
            ) {
                EventMessage.post(EventMessage(273))
            }
        } else {
            requireView().findViewById<TextView>(R.id.edit).show()
        }
    }

    /**
     * Stops the refresh spinner and shows a network-error cover. Clicking it shows the login cover
     * if the user is signed out; otherwise it retries through loadData.
     */
    override fun showError(type: Int, msg: String) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefreshing()
        requireView().findViewById<PageCoverView>(R.id.pageCover).showNetError(
            click = {
                if (AppCache.userCache.get()?.userInfoBO == null)
                    requireView().findViewById<PageCoverView>(R.id.pageCover)
                        .showLogin(
                            2131755123,
                            2131755117,
                            false,
                            HistoryLoginClickListener(this)
                        )
                else
                    loadData()
            }
        )
    }

    /**
     * Pull-to-refresh requests data only when signed in; when signed out, nothing is requested
     * here.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (AppCache.userCache.get()?.userInfoBO != null)
            presenter.getHistoryList()
    }

    override fun loadingStart() {
    }

    override fun loadingEnd() {
    }


    @Subscribe
    fun onEvent(msg: EventMessage) {
        // Any other message type is ignored.
        when (msg.type) {
            258 -> {
                // Empties the list and resets historyLoaded. The login cover's click opens
                // LoginActivity only if the user is still signed out.
                historyList.clear()
                historyAdapter.notifyDataSetChanged()
                requireView().findViewById<GalleryRecyclerView>(R.id.historyMangaList).show()
                historyLoaded = false
                requireView().findViewById<TextView>(R.id.edit).hide()
                requireView().findViewById<PageCoverView>(R.id.pageCover).showLogin(
                    2131755123,
                    2131755117
                ) {
                    val hostActivity = getHostActivity()
                    if (AppCache.userCache.get()?.userInfoBO == null) {
                        hostActivity.startActivity(Intent(hostActivity, LoginActivity::class.java))
                    }
                }
            }

            275 -> {
                // Only marks the refresh as pending; onResume runs it, and only if history was
                // loaded before.
                if (historyLoaded) needsRefresh = true
            }

            256 -> {
                // Hides the cover and fetches if no load has been requested yet, which avoids a
                // second fetch after one has already started.
                requireView().findViewById<PageCoverView>(R.id.pageCover).hide()
                if (!historyLoaded) loadData()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A pending refresh is kept, not dropped, while the user is signed out, and runs on the
        // first resume after sign-in.
        if (AppCache.userCache.get()?.userInfoBO != null) {
            if (needsRefresh) {
                onRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refresh))
                needsRefresh = false
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the page always exits edit mode, so checked items do not carry over when the
        // user returns.
        exitEdit()
    }
}
