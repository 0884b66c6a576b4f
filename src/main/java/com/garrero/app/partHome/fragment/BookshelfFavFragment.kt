/*
 * Shows the signed-in user's favourites as a three-column grid with pull-to-refresh and a
 * multi-select edit mode for deleting entries. The presenter fetches and deletes, then calls back
 * setFavList and delSuccess, which both change the shared favList that the adapter draws and
 * toggle the edit button and empty-page cover. Edit mode is entered by the edit button or a long
 * press, and is left by the button, by confirming deletion or by onPause. EventBus messages can
 * clear the page, start a first load, or flag a refresh that onResume carries out.
 */
package com.garrero.app.partHome.fragment

import android.content.Intent
import android.util.Log
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.lib.libcommon.event.EventMessage
import app.track.TrackAdapter
import com.lib.libcommon.util.clickWithDelay
import com.lib.libcommon.util.dp as dpToPx
import com.lib.libcommon.util.getString as getStringRes
import com.lib.libcommon.util.hide
import com.lib.libcommon.util.resetRefresh
import com.lib.libcommon.util.setItemSpacing as setGridSpacing
import com.lib.libcommon.util.setStatusBarPadding as setStatusBarHeight
import com.lib.libcommon.util.setStatusBarPadding
import com.lib.libcommon.util.show
import com.lib.libcommon.util.updateList
import app.cache.AppCache
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseLazyMVPFragment
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.garrero.app.dialog.DefaultDialog
import com.garrero.app.partHome.adapter.FavMangaAdapter
import com.garrero.app.partHome.bean.FavListBean
import com.garrero.app.partHome.mvp.contract.BookshelfFavContract
import com.garrero.app.partHome.mvp.presenter.BookshelfFavPresenterImpl
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.util.AnimUtil
import kotlinx.android.synthetic.main.fra_bookshelf_fav.*
import org.greenrobot.eventbus.Subscribe

class BookshelfFavFragment : BaseLazyMVPFragment<BookshelfFavContract.Presenter>(), BookshelfFavContract.View,
    OnRefreshListener {

    /**
     * Set by event 274 only after a load has happened, and consumed once in onResume, so a refresh
     * asked for while the fragment is away runs when it comes back.
     */
    private var needsRefresh = false

    init {
        // The presenter is created in init so it exists before any lifecycle callback, and it
        // receives the fragment's coroutineContext.
        presenter = BookshelfFavPresenterImpl(this, coroutineContext)
    }

    /**
     * This one instance is handed to the adapter, so every update changes its contents in place
     * instead of replacing it.
     */
    internal val favList by lazy { ArrayList<FavListBean>() }
    val adapter by lazy { FavMangaAdapter(getHostActivity(), favList) }
    val dialog by lazy {
        DefaultDialog(getHostActivity(), 2131755055, -1, 2131755133, 2131755424).apply {
            // Ids are collected before exitEditMode because that call unchecks every item; in the
            // reverse order the presenter would get an empty list. Items with a null comicWorkId
            // are dropped.
            setClickListener(onConfirm = {
                val selected = favList.filter { it.isChecked }.mapNotNull { it.comicWorkId }
                exitEditMode()
                presenter.delFav(selected)
            })
        }
    }

    /**
     * True only once loadData has really asked for data for a logged-in user; it stops event 256
     * from loading twice and gates the 274 refresh flag.
     */
    private var hasLoaded = false

    override fun loadingStart() {}

    override fun loadingEnd() {}

    override fun loadData() {
        // With no user info nothing is requested, and the login cover from initView stays up.
        if (AppCache.userCache.getUser()?.userInfoBO != null) {
            presenter.getFavList(isRefresh = true)
            hasLoaded = true
        }
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return 2131492950
    }

    override fun initView() {
        pageCover.hide(false)
        if (AppCache.userCache.getUser()?.userInfoBO == null) {
            pageCover.showEmpty(
                id = 2131755120,
                idSub = 2131755117,
                animation = false,
                click = {
                    if (AppCache.userCache.getUser()?.userInfoBO == null) {
                        val activity = getHostActivity()
                        activity.startActivity(Intent(activity, LoginActivity::class.java))
                    }
                })
        }
        toolBar.setStatusBarPadding(getHostActivity())
        toolBar.setStatusBarHeight(getHostActivity(), 52.dpToPx())
        favMangaList.layoutManager = GridLayoutManager(getHostActivity(), 3)
        favMangaList.adapter = adapter
        favMangaList.setGridSpacing(bottom = 6.dpToPx()) // 上下间距6dp
        favMangaList.setHasFixedSize(true)
        // No paging is set up: every load goes through getFavList with isRefresh = true.
        refresh.setNoMoreData(true)
        refresh.setEnableRefresh(true)
        refresh.setOnRefreshListener(this@BookshelfFavFragment)
        refresh.setFooterMaxDragRate(10f)
        edit.clickWithDelay(0L) {
            // On an empty list the button only shows a toast and never enters edit mode.
            if (favList.isEmpty()) {
                ToastUtil.show(2131755094)
                return@clickWithDelay
            }
            if (adapter.editMode) {
                // 退出编辑模式
                exitEditMode()
            } else if (!adapter.editMode) {
                // 进入编辑模式
                enterEditMode(null)
            }
        }

        // A long press enters edit mode with the pressed item already checked.
        adapter.onLongClick = { enterEditMode(it) }

        // 全选
        val clickListener = FavSelectAllClickListener(this)
        selectAllBtn.clickWithDelay(0L, clickListener)

        // Only selectAllBtn changes this box, through its listener, so the box itself ignores
        // taps.
        selectAllCheckBox.isClickable = false

        adapter.onCheckChanged = FavSelectAllStateUpdater(this)
        // 收藏夹删除
        deleteBtn.clickWithDelay(block = FavDeleteClickListener(this))
    }

    internal fun enterEditMode(bean: FavListBean?) {
        // A null bean, as from the edit button, enters edit mode with nothing checked.
        bean?.isChecked = true
        adapter.editMode = true
        adapter.notifyDataSetChanged()
        edit.text = getStringRes(2131755110)
        AnimUtil.translateAnim(
            bottomEditBar, 0f, 0f, 1f, 0f, 200L,
            doBefore = { bottomEditBar.show() },
            doAfter = {
                (favMangaList.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    // Applied after the bar has slid in, so the last grid row is not hidden under
                    // it.
                    bottomMargin = 48.dpToPx() // 底部 Margin 设置为 48dp
                }.also { favMangaList.layoutParams = it }
            }
        )
    }

    fun exitEditMode() {
        // The early return lets onPause and the delete confirmation call this whenever they like
        // without replaying the hide animation.
        if (!adapter.editMode) return
        adapter.editMode = false
        adapter.notifyDataSetChanged()
        edit.text = getStringRes(2131755159)
        favList.forEach {
            it.isChecked = false
        }
        // 全不选
        selectAllCheckBox.isChecked = false

        // The margin is reset before the bar starts moving, and the bar is hidden only after the
        // animation ends.
        AnimUtil.translateAnim(
            bottomEditBar, 0f, 0f, 0f, 1f, 200L,
            doBefore = {
                (favMangaList.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    bottomMargin = 0 // 底部 Margin 设置为 0
                }.also { favMangaList.layoutParams = it }
            },
            doAfter = {
                bottomEditBar.clearAnimation()
                bottomEditBar.hide()
            }
        )
    }

    override fun initListener() {
    }

    override fun isEventBusEnabled(): Boolean {
        return true
    }

    @Subscribe
    fun onEvent(event: EventMessage) {
        when (event.code) {
            256 -> {
                pageCover.hide()
                // A load starts only if none has run yet, so repeated 256 events do not fetch
                // again.
                if (!hasLoaded) loadData()
            }

            274 -> {
                if (hasLoaded) {
                    needsRefresh = true
                }
            }

            258 -> {
                favList.clear()
                adapter.notifyDataSetChanged()
                favMangaList.show()
                // Clearing hasLoaded lets the next 256 event load afresh; the page falls back to
                // the login cover.
                hasLoaded = false
                edit.hide()
                pageCover.showEmpty(
                    id = 2131755120,
                    idSub = 2131755117,
                    animation = false,
                    click = {
                        if (AppCache.userCache.getUser()?.userInfoBO == null) {
                            val activity = getHostActivity()
                            activity.startActivity(Intent(activity, LoginActivity::class.java))
                        }
                    })
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the fragment drops edit mode and all selections.
        exitEditMode()
    }

    override fun onResume() {
        super.onResume()
        // Runs a refresh through the same path as pull-to-refresh, then clears the flag so it
        // happens once.
        if (needsRefresh) {
            // 刷新
            onRefresh(refresh)
            // 重制标记
            needsRefresh = false
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        presenter.getFavList(isRefresh = true)
    }

    override fun setFavList(list: List<FavListBean>, total: Int, isRefresh: Boolean) {
        // Select-all is unchecked because the old selections belong to the replaced data.
        refresh.resetRefresh()
        pageCover.hide()
        // 清空
        selectAllCheckBox.isChecked = false
        favMangaList.updateList(favList, list)
        if (favList.isEmpty()) {
            edit.hide()
            pageCover.showEmpty(id = 2131755119,
                idSub = 2131755116,
                click = {
                    val bus = EventMessage(273)
                    EventMessage.post(bus)
                })
        } else {
            edit.show()
        }
    }

    override fun delSuccess(list: List<Int>) {
        // Each index is read just before its own removal, so notifyItemRemoved matches the live
        // position: with [A, B, C] and A and C deleted, A goes at 0 and then C at 1.
        if (list.isEmpty()) return
        // 滤出id对应的集合对象
        val delList = favList.filter { it.comicWorkId in list }
        // 再次遍历移除集合数据
        delList.forEach { item ->
            val index = favList.indexOf(item) // 先拿到索引
            favList.remove(item) // 再移除数据
            adapter.notifyItemRemoved(index)
        }
        // Same empty handling as setFavList: the edit button hides and the cover's click posts
        // event 273.
        if (favList.isEmpty()) {
            edit.hide()
            pageCover.showEmpty(
                id = 2131755119, idSub = 2131755116,
                click = {
                    val bus = EventMessage(273)
                    EventMessage.post(bus)
                })
        } else {
            edit.show()
        }
    }

    override fun showError(type: Int, msg: String) {
        // On retry, a user without info gets the login cover instead of a reload; otherwise
        // loadData runs again.
        pageCover.showNetError {
            if (AppCache.userCache.getUser()?.userInfoBO == null) {
                pageCover.showEmpty(
                    id = 2131755120,
                    idSub = 2131755117,
                    animation = false,
                    click = FavLoginClickListener(this))
            } else {
                loadData()
            }
        }
    }

    override fun onFragmentTab(visible: Boolean) {
        // Page start and end are reported to TrackAdapter under this class name, and the log line
        // is written only when TrackAdapter.isDebug is set.
        val className = javaClass.name
        val message = "onFragmentTab(${javaClass.name}: Fragment, $className: String, $visible: Boolean)"
        if (TrackAdapter.isDebug) Log.e("TrackAdapter", message)
        if (visible) {
            TrackAdapter.onPageStart(className)
        } else {
            TrackAdapter.onPageEnd(className)
        }
    }
}
