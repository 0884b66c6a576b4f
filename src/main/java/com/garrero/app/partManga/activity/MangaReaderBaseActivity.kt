/*
 * Shared base for the manga reading screens: it takes the manga and chapter ids from the launching
 * intent, asks the presenter for data in initData, and gets results back through the View
 * callbacks. Those callbacks fill the toolbar, the chapter dialog and a page adapter that each
 * subclass supplies. Every page load carries a load state: -1 adds the previous chapter in front,
 * 1 adds the next chapter after, and any other value replaces the content. Paid chapters go
 * through a payment bottom sheet; setBaseReaderData records the load state and chapter on it, and
 * checkPaidResult and the event handler read them back to choose what to reload. Menu visibility,
 * favourite state and comment count live in fields, and toggleMenu, setFavIcon, updateCommentCount
 * and EventBus messages keep them in step with the views.
 */
package com.garrero.app.partManga.activity

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.facebook.drawee.view.SimpleDraweeView
import com.gyf.immersionbar.BarHide
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseMVPActivity
import com.garrero.app.R
import com.garrero.app.dialog.DefaultDialog
import com.garrero.app.dialog.LoadingDialog
import com.garrero.app.dialog.bottomSheet.ChapterPaymentBottomSheetDialog
import com.garrero.app.dialog.bottomSheet.ShareBottomSheetDialog
import com.garrero.app.partGeneral.bean.WalletBalance
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.partManga.adapter.BaseMangaAdapterInterface
import com.garrero.app.partManga.bean.MangaChapterBean
import com.garrero.app.partManga.bean.MangaChapterListBean
import com.garrero.app.partManga.bean.MangaDetailBean
import com.garrero.app.partManga.bean.MangaReaderBean
import com.garrero.app.partManga.mvp.contract.MangaReaderContract
import com.garrero.app.util.AnimUtil
import com.garrero.app.view.PageCoverView
import app.cache.AppCache
import app.util2.Navigator
import com.lib.libcommon.event.EventMessage
import app.share.ShareMangaInfo
import com.lib.libcommon.util.setStatusBarPadding
import com.lib.libcommon.util.dp as dpToPx
import com.lib.libcommon.util.formatNumber
import com.lib.libcommon.util.getString as formatStringRes
import com.lib.libcommon.util.getString as getFormattedString
import com.lib.libcommon.util.hide
import com.lib.libcommon.util.loadImage
import com.lib.libcommon.util.parseIntOr
import com.lib.libcommon.util.setClickListener
import com.lib.libcommon.util.show
import org.greenrobot.eventbus.Subscribe

/**
 * 漫画阅读页的通用逻辑
 */

abstract class MangaReaderBaseActivity : BaseMVPActivity<MangaReaderContract.Presenter>(),
        MangaReaderContract.View {
    /**
     * Mirrors the favourite icon; the fav button reads it to choose between the confirm dialog and
     * a new fav request, and favFailed sets it back to the opposite of the attempted state.
     */
    protected var favorited: Boolean = false
    private var commentCount: Int = 0
    var shareInfo: ShareMangaInfo? = null
    /**
     * Whether the top bar, bottom bar and comment button are shown; several dialog-dismiss paths
     * read it to return to the hidden-status-bar mode while the menu is hidden.
     */
    protected var menuVisible = true
    protected val loadingDialog by lazy { LoadingDialog(this, cancelable = false).apply { dimBehind = true } }
    /**
     * Defaults to -1 when the extra is absent; the value goes unchanged to presenter.getMangaData
     * and every reload call.
     */
    val mangaId by lazy { intent.getIntExtra("mangaId", -1) }
    protected val chapterId by lazy { intent.getIntExtra("chapterId", -1) }
    protected val isFromDetail: Boolean by lazy {
        intent.getBooleanExtra("isFromDetail", false)
    }
    private val shareDialog by lazy { ShareBottomSheetDialog() }
    /**
     * Built on first use and seeded with the current user's wallet; dismissCallback is reassigned
     * in several places later, so whichever assignment ran last decides what dismissal does.
     */
    val paidDialog by lazy {
        ChapterPaymentBottomSheetDialog().apply {
            val wallet = AppCache.userCache.getUser()?.userInfoBO?.wallet
            walletBalance = wallet
            refreshUi()
            insufficientCallback = MangaReaderBaseActivityPaidDialogSpecialInlinedApplyLambda2x1(this@MangaReaderBaseActivity)
            purchaseCallback = MangaReaderBaseActivityPaidDialogSpecialInlinedApplyLambda2x2(this@MangaReaderBaseActivity)
            dismissCallback = MangaReaderBaseActivityPaidDialogSpecialInlinedApplyLambda2x3(this@MangaReaderBaseActivity)
        }
    }
    internal val chapterDialog by lazy { MangaReaderChapterDialogFactory() }
    /**
     * Only the confirm button gets an action here; the other button's listener is empty, so that
     * choice just closes the dialog and keeps the favourite.
     */
    private val unfavDialog by lazy {
        DefaultDialog(
                this,
                2131755271,
                2131755269,
                2131755272,
                2131755270
        ).apply { setClickListener({}, MangaReaderUnfavConfirmAction(this@MangaReaderBaseActivity)) }
    }

    /**
     * A null argument toggles and true or false forces a state: with menuVisible true and null
     * passed, hide is true; with menuVisible false and null, hide is false and the bars are shown.
     * Null never equals menuVisible, so only a forced value can return early. Each of the three
     * views animates for 100 ms, and the hide and show paths swap their start and end offsets.
     */
    fun toggleMenu(visible: Boolean?) {
        if (visible == menuVisible) {
            return
        }
        val hide = (visible == null && menuVisible) || visible == false
        if (hide) {
            val animBottom = 100L
            val bottomBar = findViewById<LinearLayout>(R.id.bottomBar)
            AnimUtil.animate(
                    bottomBar, 0f, 0f, 0f, 1f, animBottom, false,
                    {},
                    MangaReaderBottomBarHideAction(bottomBar, this)
            )
            val animTop = 100L
            val topBar = findViewById<FrameLayout>(R.id.topBar)
            AnimUtil.animate(
                    topBar, 0f, 0f, 0f, -1f, animTop, false,
                    {},
                    MangaReaderTopBarHideAction(topBar)
            )
            val animComment = 100L
            val btnComment = findViewById<FrameLayout>(R.id.btnComment)
            AnimUtil.animate(btnComment, 0f, 1f, 0f, 0f, animComment, false, {}, MangaReaderCommentButtonHideAction(btnComment))
            menuVisible = false
        } else {
            // 显示
            val animBottom = 100L
            val bottomBar = findViewById<LinearLayout>(R.id.bottomBar)
            AnimUtil.animate(
                    bottomBar, 0f, 0f, 1f, 0f, animBottom, false,
                    MangaReaderBottomBarShowAction(bottomBar, this),
                    {}
            )
            val animTop = 100L
            val topBar = findViewById<FrameLayout>(R.id.topBar)
            AnimUtil.animate(
                    topBar, 0f, 0f, -1f, 0f, animTop, false,
                    MangaReaderTopBarShowAction(topBar),
                    {}
            )
            val animComment = 100L
            val btnComment = findViewById<FrameLayout>(R.id.btnComment)
            AnimUtil.animate(
                    btnComment, 1f, 0f, 0f, 0f, animComment, false,
                    MangaReaderCommentButtonShowAction(btnComment),
                    {}
            )
            menuVisible = true
        }
    }

    /**
     * When the chapter is paid, the dialog's dismissCallback is first replaced so that dismissal
     * re-enables adapter loading and no longer runs the finish() set in setBaseReaderData. The
     * reload then follows the dialog's recorded source: -1 loads the previous chapter, 1 the next,
     * anything else refreshes.
     */
    override fun checkPaidResult(isPaid: Boolean, chapterIndex: Int, chapterBean: MangaChapterBean) {
        paidDialog.apply {
            val wallet = AppCache.userCache.getUser()?.userInfoBO?.wallet
            walletBalance = wallet
            refreshUi()
            if (isPaid) {
                val currentDialog = this
                dismissCallback = {
                    mangaAdapter.enableLoad()
                }
                currentDialog.dismiss()
                if (!menuVisible) {
                    applyImmersionBar(false, false)
                }
                when (currentDialog.source) {
                    -1 -> presenter.loadReaderPrev(mangaId, chapterIndex)
                    1 -> presenter.loadReaderNext(mangaId, chapterIndex)
                    else -> presenter.loadReaderRefresh(mangaId, chapterIndex)
                }
            } else {
                // When unpaid, the reader is refreshed only if the adapter holds at most one item,
                // which matches the single preview page that setBaseReaderData leaves for a paid
                // refresh.
                if (mangaAdapter.getItemCount() <= 1) {
                    presenter.loadReaderRefresh(mangaId, chapterIndex)
                }
            }
        }
        // The chapter list is replaced, not merged, with the new records; null records leave it
        // empty.
        chapterDialog.apply {
            val records = chapterBean.records
            chapters.clear()
            chapters.addAll(records ?: emptyList())
            adapter?.setChapters(chapters, false)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * isFav is the state that was requested, so the field and icon go back to the opposite of it.
     */
    override fun favFailed(isFav: Boolean) {
        favorited = !isFav
        setFavIcon(!isFav)
    }

    override fun isSwipeBackEnabled(): Boolean = true

    override fun isBottomBarEnabled(): Boolean = true

    /////////////////////////////////////////////////////////////////////
    // View
    /////////////////////////////////////////////////////////////////////
    override fun chapterOffShelf() {
        // Dark bars are used because the off-shelf overlay covers the reader; making the root
        // clickable keeps taps from reaching the pages underneath.
        applyImmersionBar(true, false)
        findViewById<LinearLayout>(R.id.chapterOffShelfRoot).apply {
            show()
            isClickable = true
            findViewById<View>(R.id.chapterOffShelfToolbar).apply {
                setStatusBarPadding(this@MangaReaderBaseActivity)
                findViewById<TextView>(R.id.toolbarTitle).text = getString(2131755252)
                (this as Toolbar).setNavigationOnClickListener {
                    finish()
                }
            }
            isClickable = true
            findViewById<LinearLayout>(R.id.returnRoot).setClickListener {
                finish()
            }
        }
    }

    override fun loadingEnd() {
        loadingDialog.dismiss()
    }

    override fun loadingStart() {
        loadingDialog.show()
    }

    /**
     * The title falls back to a string resource when detail is null, and the cover loads at 109 by
     * 145 dp only when a vertical image URL is present and non-empty.
     */
    override fun mangaOffShelf(detailBean: MangaDetailBean?) {
        applyImmersionBar(true, false)
        findViewById<LinearLayout>(R.id.offShelfRoot).apply {
            isClickable = true
            show()
            findViewById<View>(R.id.mangaOffShelfToolbar).apply {
                setStatusBarPadding(this@MangaReaderBaseActivity)
                findViewById<TextView>(R.id.toolbarTitle).text = getString(2131755261)
                (this as Toolbar).setNavigationOnClickListener { finish() }
            }
            findViewById<TextView>(R.id.txtTitle).text = detailBean?.title ?: getString(2131755261)
            if (detailBean?.verticalImageUrl?.isNotEmpty() == true) {
                findViewById<SimpleDraweeView>(R.id.imgCover).loadImage(
                        detailBean?.verticalImageUrl,
                        dpToPx(109),
                        dpToPx(145)
                )
            }
        }
    }

    /**
     * Event types are numeric codes, and each branch casts event.data to the type it expects;
     * unhandled types are ignored.
     */
    @Subscribe
    fun onEvent(event: EventMessage) {
        when (event.type) {
            256 -> {
                // Re-checks payment for the chapter stored on the paid dialog; nothing happens if
                // no chapter has been set yet.
                paidDialog.chapterId?.let {
                    presenter.checkChapterPaid(mangaId, it)
                }
            }
            295 -> {
                // Dismisses the paid dialog so that loading is re-enabled, not the activity
                // finished, then marks the chapter from event.data as paid in the chapter dialog.
                paidDialog.apply {
                    dismissCallback = {
                        mangaAdapter.enableLoad()
                    }
                    dismiss()
                    if (!menuVisible) {
                        applyImmersionBar(false, false)
                    }
                }
                val chapterId = event.data as Int?
                if (chapterId != null) {
                    chapterDialog.markChapterPaid(chapterId)
                }
            }
            281 -> {
                val chapter = event.data as MangaChapterListBean?
                chapter?.let {
                    // A chapter without an id is requested as -1.
                    presenter.loadReaderRefresh(mangaId, it.id ?: -1)
                    chapterDialog.dismiss()
                    if (!menuVisible) {
                        applyImmersionBar(false, false)
                    }
                }
            }
            292 -> {
                paidDialog.apply {
                    walletBalance = event.data as? WalletBalance
                    refreshUi()
                }
            }
            274 -> {
                val maps = EventMessage.toMap(event.data)
                // Messages about other manga are dropped; a missing or non-numeric id parses to
                // -1, which cannot match a real mangaId.
                if (parseIntOr(maps["id"], -1) != mangaId) {
                    return
                }
                val fav = maps["isFav"] ?: return
                // toBoolean gives true only for the text "true", ignoring case, so any other value
                // clears the favourite.
                favorited = fav.toBoolean()
                setFavIcon(favorited)
            }
            305 -> {
                // The local count changes by one per event and is redrawn through
                // updateCommentCount, which hides the label once the count reaches zero.
                commentCount += 1
                updateCommentCount(commentCount)
            }
            304 -> {
                commentCount -= 1
                updateCommentCount(commentCount)
            }
        }
    }

    /**
     * Below 1000 the number is formatted directly; from 1000 to 9999 it is divided by 1000 (2500
     * gives 2.5) and placed in the thousands resource; 100000 and up shows the ten-thousands
     * resource with a fixed "10" plus "+"; 10000 to 99999 falls to the last branch, so 45000 gives
     * 4.5 in the ten-thousands resource. Zero or negative hides the label.
     */
    fun updateCommentCount(num: Int) {
        if (num > 0) {
            findViewById<TextView>(R.id.txtCommentCount).show()
            findViewById<TextView>(R.id.txtCommentCount).text = if (num < 1000) {
                num.formatNumber(0)
            } else if (num < 10000) {
                val numberStr = (num / 1000.0).formatNumber(0)
                if (numberStr != null) {
                    formatStringRes(2131755481, numberStr)
                } else null
            } else if (num >= 100000) {
                StringBuilder().apply {
                    append(formatStringRes(2131755474, "10"))
                    append("+")
                }.toString()
            } else {
                val numberStr = (num / 10000.0).formatNumber(0)
                if (numberStr != null) {
                    formatStringRes(2131755474, numberStr)
                } else null
            }
        } else {
            findViewById<TextView>(R.id.txtCommentCount).hide()
        }
    }

    /**
     * Supplied by each subclass; every page insert, retry hook, load gate and the destroy call go
     * through it.
     */
    abstract val mangaAdapter: BaseMangaAdapterInterface

    /**
     * The paid dialog is configured on every load, so source keeps the load state and chapterId
     * the chapter index for checkPaidResult and the payment-check event. For a paid chapter, a
     * prev or next load inserts pages with isReload true; a refresh keeps only the first content
     * URL, or an empty string if there is none. Closing the dialog without paying then finishes
     * the activity.
     */
    override fun setBaseReaderData(bean: MangaReaderBean, chapterIndex: Int, loadStat: Int) {
        paidDialog.apply {
            source = loadStat
            chapterId = chapterIndex
            title = presenter.getChapterBean(chapterIndex)?.serialNum
            coinPrice = bean.yrMoney
            ticketPrice = bean.yrMoney
            walletBalance = AppCache.userCache.getUser()?.userInfoBO?.wallet
            refreshUi()
        }
        setChapterNow(chapterIndex)
        if (bean.needToPay()) {
            when (loadStat) {
                -1, 1 -> {
                    when (loadStat) {
                        -1 -> prependPrevPages(bean, chapterIndex, true)
                        1 -> appendNextPages(bean, chapterIndex, true)
                    }
                }
                else -> {
                    val url = bean.contentUrls?.firstOrNull() ?: ""
                    bean.contentUrls = listOf(url)
                    showReaderData(bean, chapterIndex)
                }
            }
            paidDialog.dismissCallback = {
                finish()
            }
            paidDialog.show(supportFragmentManager, "paid")
        } else {
            when (loadStat) {
                -1 -> prependPrevPages(bean, chapterIndex, false)
                1 -> appendNextPages(bean, chapterIndex, false)
                else -> showReaderData(bean, chapterIndex)
            }
        }
    }

    /**
     * Shows "?" in the title when the presenter has no serial number for the chapter; the chapter
     * dialog's hint view is shown on every call.
     */
    override fun setChapterNow(chapterIndex: Int) {
        findViewById<TextView>(R.id.txtTitle).text = getFormattedString(this, 2131755287, presenter.getChapterBean(chapterIndex)?.serialNum ?: "?")
        chapterDialog.currentId = chapterIndex
        chapterDialog.adapter?.also {
            it.currentChapterId = chapterIndex
            it.notifyDataSetChanged()
        }
        chapterDialog.hintView?.show()
    }

    /**
     * The detail button finishes the reader when it was opened from the detail screen, returning
     * there rather than opening another detail screen on top.
     */
    override fun setMangaData(detail: MangaDetailBean, chapterBean: MangaChapterBean, currentChapterId: Int) {
        findViewById<ImageView>(R.id.btnDetail).apply {
            show()
            setClickListener {
                if (!isFromDetail) {
                    Navigator.openMangaDetail(this@MangaReaderBaseActivity, detail.id, detail.title, "")
                } else {
                    finish()
                }
            }
        }
        // The user id is null and the sharer flag false when no user is cached.
        shareInfo = ShareMangaInfo(
                detail.title,
                detail.description,
                detail.id,
                detail.coverImageUrl,
                AppCache.userCache.getUser()?.userInfoBO?.id,
                AppCache.userCache.getUser()?.userInfoBO?.isSharer() ?: false
        )
        findViewById<ImageView>(R.id.btnShare).apply {
            show()
            setClickListener {
                if (shareInfo != null) {
                    shareDialog.shareObject = shareInfo!!
                    shareDialog.show(supportFragmentManager, "share")
                } else {
                    ToastUtil.showRes(2131755167)
                }
            }
        }
        findViewById<FrameLayout>(R.id.btnComment).apply {
            show()
            setClickListener {
                if (detail.id == null) {
                    ToastUtil.showRes(2131755164)
                } else {
                    startActivity(Intent(this@MangaReaderBaseActivity, MangaCommentActivity::class.java).apply {
                        putExtra("manga_bean", detail)
                    })
                }
            }
        }
        // A missing comment count becomes 0 and a missing collection flag false before the views
        // are updated.
        commentCount = detail.firstLevelCommentCount ?: 0
        updateCommentCount(commentCount)
        favorited = detail.collectionFlag ?: false
        setFavIcon(detail.collectionFlag ?: false)
        chapterDialog.updateChapters(detail.title, detail.id, currentChapterId, chapterBean.records)
    }

    /**
     * type and msg do not change the behaviour; the retry hides the cover and runs initData again
     * from the start.
     */
    override fun showError(type: Int, msg: String) {
        findViewById<PageCoverView>(R.id.pageCover).apply {
            showNetError {
                hide()
                initData()
            }
        }
    }

    /**
     * Only the prev (-1) and next (1) states are handled; a failed refresh does nothing here.
     * Loading is re-enabled and the retry goes to the subclass.
     */
    override fun loadFailed(errorCode: Int, loadStat: Int) {
        when (loadStat) {
            -1 -> {
                mangaAdapter.enableLoad()
                mangaAdapter.setPrevRetry {
                    retryPrevLoad()
                }
            }
            1 -> {
                mangaAdapter.enableLoad()
                mangaAdapter.setNextRetry {
                    retryNextLoad()
                }
            }
        }
    }

    abstract fun retryNextLoad()

    abstract fun retryPrevLoad()

    /**
     * Unlike loadFailed, the retry here calls the presenter's adjacent-chapter load directly.
     */
    override fun loadNextFailed() {
        mangaAdapter.setNextRetry {
            presenter.loadNextChapter(mangaId)
        }
    }

    override fun loadPrevFailed() {
        mangaAdapter.setPrevRetry {
            presenter.loadPrevChapter(mangaId)
        }
    }

    /**
     * The synthetic ACTION_CANCEL ends any gesture in progress on the reader before its content is
     * swapped. A paid chapter returns false for both flags so the adapter offers no prev or next
     * loading; a null result from the presenter also gives false and false.
     */
    open fun showReaderData(bean: MangaReaderBean, chapterIndex: Int): Pair<Boolean, Boolean> {
        findViewById<FrameLayout>(R.id.mangaRoot).dispatchTouchEvent(MotionEvent.obtain(
                SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_CANCEL, 0f, 0f, 0
        ))
        val (prev, next) = presenter.getChapterStatAround(chapterIndex) ?: (false to false)
        if (bean.needToPay()) {
            mangaAdapter.refreshData(chapterIndex, bean.contentUrls, false, false)
            return false to false
        } else {
            mangaAdapter.refreshData(chapterIndex, bean.contentUrls, prev, next)
        }
        return prev to next
    }

    /**
     * With isReload true the presenter lookup and the chapter toast are skipped and both flags are
     * false. Only the next flag reaches insertNext.
     */
    open fun appendNextPages(bean: MangaReaderBean, chapterIndex: Int, isReload: Boolean): Pair<Boolean, Boolean> {
        findViewById<FrameLayout>(R.id.mangaRoot).dispatchTouchEvent(MotionEvent.obtain(
                SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_CANCEL, 0f, 0f, 0
        ))
        val (prev, next) = if (isReload) (false to false) else presenter.getChapterStatAround(chapterIndex) ?: (false to false)
        mangaAdapter.insertNext(chapterIndex, bean.contentUrls, next)
        if (!isReload) {
            val chapterBean = presenter.getChapterBean(chapterIndex)
            val serialNum = chapterBean?.serialNum
            ToastUtil.show(getFormattedString(this, 2131755286, serialNum
                    ?: "?"))
        }
        return prev to next
    }

    /**
     * Mirror of appendNextPages for the chapter before; only the prev flag reaches insertPrev.
     */
    open fun prependPrevPages(bean: MangaReaderBean, chapterIndex: Int, isReload: Boolean): Pair<Boolean, Boolean> {
        findViewById<FrameLayout>(R.id.mangaRoot).dispatchTouchEvent(MotionEvent.obtain(
                SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_CANCEL, 0f, 0f, 0
        ))
        val (prev, next) = if (isReload) (false to false) else presenter.getChapterStatAround(chapterIndex) ?: (false to false)
        mangaAdapter.insertPrev(chapterIndex, bean.contentUrls, prev)
        if (!isReload) {
            val chapterBean = presenter.getChapterBean(chapterIndex)
            val serialNum = chapterBean?.serialNum
            ToastUtil.show(getFormattedString(this, 2131755286, serialNum
                    ?: "?"))
        }
        return prev to next
    }

    override fun getLayoutId(): Int = 2131492906

    /**
     * Making both bars clickable keeps taps on them from reaching the reader underneath.
     */
    override fun initView() {
        findViewById<FrameLayout>(R.id.topBar).apply {
            isClickable = true
        }
        findViewById<LinearLayout>(R.id.bottomBar).apply {
            isClickable = true
        }
        findViewById<FrameLayout>(R.id.topBar).setStatusBarPadding(this, resources.getDimension(2131100001).toInt())
        findViewById<FrameLayout>(R.id.topBar).setStatusBarPadding(this)
        findViewById<PageCoverView>(R.id.pageCover).setupToolbar(this)
        findViewById<RelativeLayout>(R.id.btnBack).setClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.btnDetail).hide()
        findViewById<ImageView>(R.id.btnShare).hide()
        // Without a logged-in user the login screen opens. Otherwise an existing favourite asks
        // for confirmation first, while adding one sends the request at once.
        findViewById<LinearLayout>(R.id.btnFav).setClickListener {
            if (AppCache.userCache.getUser()?.userInfoBO == null) {
                if (AppCache.userCache.getUser()?.userInfoBO == null) {
                    startActivity(Intent(this@MangaReaderBaseActivity, LoginActivity::class.java))
                }
            } else {
                // 取消收藏
                if (favorited) {
                    unfavDialog.show()
                } else {
                    presenter.sendFav(mangaId, !favorited)
                }
            }
        }
        // chapterIndexNow is a position in chapterList: at 3 this loads the id of entry 2, and at
        // 0 or below a toast is shown. A null list or entry id ends the click silently.
        findViewById<LinearLayout>(R.id.btnPrev).setClickListener(0L) {
            val it = presenter.chapterIndexNow
            if (it != null) {
                var id = it
                if (id <= 0) {
                    ToastUtil.showRes(2131755334)
                } else {
                    presenter.loadReaderRefresh(this@MangaReaderBaseActivity.mangaId, presenter.chapterList?.get(id - 1)?.id ?: return@setClickListener)
                }
            }
        }
        // With 5 chapters, index 4 meets 4 >= 4 and shows a toast; a null list makes the limit -1,
        // so every index shows the toast.
        findViewById<LinearLayout>(R.id.btnNext).setClickListener(0L) {
            val it = presenter.chapterIndexNow
            if (it != null) {
                var id = it
                if (id >= (presenter.chapterList?.size ?: 0) - 1) {
                    ToastUtil.showRes(2131755333)
                } else {
                    presenter.loadReaderRefresh(this@MangaReaderBaseActivity.mangaId, presenter.chapterList?.get(id + 1)?.id ?: return@setClickListener)
                }
            }
        }
        findViewById<LinearLayout>(R.id.btnChapter).setClickListener(0L) {
            chapterDialog.show(supportFragmentManager, "chapter")
        }
        findViewById<FrameLayout>(R.id.btnComment).hide()
    }

    override fun initData() {
        presenter.getMangaData(mangaId, chapterId)
    }

    /**
     * reset drops the previous bar configuration on each call. Dark mode uses dark status-bar
     * font, and the other mode hides the status bar; nothing is applied when immersionBar is null.
     */
    override fun applyImmersionBar(isDark: Boolean, forceDark: Boolean, topView: View?) {
        immersionBar?.apply {
            reset()
            if (isDark) {
                statusBarDarkFont(true, 0.2f)
                navigationBarColor(2131034399)?.navigationBarDarkIcon(true, 0.2f)
            } else {
                hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                navigationBarColor(2131034280)?.navigationBarDarkIcon(false, 0.2f)
            }
        }?.init()
    }

    fun setFavIcon(fav: Boolean) {
        if (fav) findViewById<TextView>(R.id.txtFav).setText(2131755282) else findViewById<TextView>(R.id.txtFav).setText(2131755288)
        findViewById<ImageView>(R.id.iconFav).setImageResource(if (fav) 2131165415 else 2131165414)
    }

    /**
     * The subclass adapter is released after the framework's own teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        mangaAdapter.destroy()
    }
}
