/*
 * Shows one manga's detail screen (cover, title, tags, trial banner, favorite state, chapter grid
 * and a short list of top-level comments) and opens readers, comment screens and bottom-sheet
 * dialogs from it. initView wires views, adapters and listeners once. initData asks the presenter
 * for data by the mangaId intent extra, and the results arrive through setMangaData, showError or
 * mangaOffShelf. setMangaData keeps the bean in currentMangaDetail, which the EventBus handler
 * onEvent later reads and changes to keep comment counts, favorite state, read position and
 * chapter highlights current. Every reader launch picks the horizontal reader when viewMethod is 1
 * and the vertical one otherwise, and passes mangaId, chapterId, chapterName and
 * isFromDetail=true.
 */
package com.garrero.app.partManga.activity

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.gyf.immersionbar.ImmersionBar
import com.lib.framework.utils.ScreenUtils
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseMVPActivity
import com.garrero.app.R
import com.garrero.app.dialog.DefaultDialog
import com.garrero.app.dialog.bottomSheet.ChapterBottomSheetDialog
import com.garrero.app.dialog.bottomSheet.ShareBottomSheetDialog
import com.garrero.app.partManga.adapter.ChapterAdapter
import com.garrero.app.partManga.adapter.CommentAdapter
import com.garrero.app.partManga.bean.CommentListBean
import com.garrero.app.partManga.bean.MangaChapterBean
import com.garrero.app.partManga.bean.MangaChapterListBean
import com.garrero.app.partManga.bean.MangaCommentBean
import com.garrero.app.partManga.bean.MangaCommentListBean
import com.garrero.app.partManga.bean.MangaDetailBean
import com.garrero.app.partManga.mvp.contract.MangaDetailContract
import com.garrero.app.partManga.mvp.presenter.MangaDetailPresenterImpl
import com.garrero.app.utilData.HistoryUtil
import com.garrero.app.view.AppbarZoomBehavior
import com.garrero.app.view.ExpandableDrawableTextView
import com.garrero.app.view.PageCoverView

import app.cache.AppCache
import app.manga.listener.MangaDetailOffsetListener
import app.manga.listener.MangaDetailZoomListener
import com.lib.libcommon.event.EventMessage
import app.share.ShareMangaInfo
import com.lib.libcommon.util.getString as appString
import com.lib.libcommon.util.applyColor
import com.lib.libcommon.util.setStatusBarPadding
import com.lib.libcommon.util.setStatusBarMargin as applyStatusBarMargin
import com.lib.libcommon.util.dp
import com.lib.libcommon.util.getString as formatAppString
import com.lib.libcommon.util.getString as getFormattedString
import com.lib.libcommon.util.inflate as inflateView
import com.lib.libcommon.util.loadImage
import com.lib.libcommon.util.setClickDebounce
import com.lib.libcommon.util.setMargins
import com.lib.libcommon.util.hide as setVisibilityGone
import com.lib.libcommon.util.invisible as setVisibilityInvisible
import com.lib.libcommon.util.show as setVisibilityVisible
import com.lib.libcommon.util.toIntOrDefault
import java.text.DecimalFormat

import org.greenrobot.eventbus.Subscribe

class MangaDetailActivity : BaseMVPActivity<MangaDetailContract.Presenter>(),
    MangaDetailContract.View {

    init {
        // The presenter is created during construction, before any lifecycle callback, so initData
        // can use it. It gets this activity's coroutine context.
        presenter = MangaDetailPresenterImpl(this, this.coroutineContext)
    }

    /**
     * Lazy because an Activity's intent is not available while its constructor runs. The value is
     * -1 when the extra is missing, and that value is still sent to the presenter.
     */
    internal val mangaId by lazy { intent.getIntExtra("mangaId", -1) }
    private var mangaDetailBean: MangaDetailBean? = null

    /**
     * Starts empty. setMangaData fills it later with setChapters, and onEvent reads it back as
     * currentChapterId and allChapters.
     */
    internal val chapterAdapter by lazy {
        ChapterAdapter(this@MangaDetailActivity, arrayListOf()).apply {
            itemClickListener = MangaDetailChapterClickListener
        }
    }
    /**
     * Calls findViewById on first access, so it must not be touched before the content view is
     * set. initView is the first place that reads it.
     */
    internal val commentAdapter by lazy {
        CommentAdapter(this@MangaDetailActivity, findViewById(R.id.rvComment))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_manga_detail
    }

    override fun shouldShowToolbar(): Boolean {
        return true
    }

    override fun isImmersive(): Boolean {
        return false
    }

    /**
     * Runs once to set the layout geometry, click handlers and listeners. All data-dependent text
     * and visibility is set later in setMangaData.
     */
    override fun initView() {
        findViewById<PageCoverView>(R.id.pageCover).setupToolbar(this)

        findViewById<RelativeLayout>(R.id.titleBg).setStatusBarPadding(
            this,
            resources.getDimension(R.dimen.statusbar_height).toInt()
        )
        findViewById<CollapsingToolbarLayout>(R.id.coverRoot).setStatusBarPadding(this, dp(202))

        findViewById<RelativeLayout>(R.id.btnBack).applyStatusBarMargin(this)
        findViewById<RelativeLayout>(R.id.btnShare).applyStatusBarMargin(this)
        findViewById<RelativeLayout>(R.id.titleBg).setStatusBarPadding(this)

        // Collapsed height of the collapsing toolbar equals the real status bar height plus the
        // statusbar_height dimension. This is where the header stops collapsing.
        findViewById<CollapsingToolbarLayout>(R.id.coverRoot).apply {
            val statusHeight = ImmersionBar.getStatusBarHeight(this@MangaDetailActivity)
            val defaultHeight = resources.getDimension(R.dimen.statusbar_height).toInt()
            minimumHeight =
                statusHeight + defaultHeight
        }

        findViewById<PageCoverView>(R.id.pageCover).setupToolbar(this)
        findViewById<RelativeLayout>(R.id.btnBack).setClickDebounce { finish() }
        findViewById<RelativeLayout>(R.id.btnShare).setVisibilityGone()
        // Starts a reader from mangaDetailBean. Until the fields are present it either does
        // nothing (bean null) or shows the data-exception toast. setMangaData registers its own
        // handler on this button with history-based fallbacks.
        findViewById<Button>(R.id.btnRead).setClickDebounce {
            val bean = mangaDetailBean ?: return@setClickDebounce
            val mangaId = bean.id
            val chapterId = bean.viewPostId
            val viewMethod = bean.viewMethod
            val chapterName = bean.viewPostNum
            if (mangaId == null || chapterId == null || viewMethod == null) {
                ToastUtil.toastShort(R.string.toast_data_exception)
                return@setClickDebounce
            }
            // viewMethod 1 selects the left-right reader. Any other non-null value, including 0,
            // selects the vertical reader.
            val intent = if (viewMethod == 1) {
                //如果设置的是左右滑动
                Intent(
                    this@MangaDetailActivity,
                    MangaReaderHorizontalActivity::class.java
                )
            } else {
                //其余情况一律上下滑动
                Intent(
                    this@MangaDetailActivity,
                    MangaReaderVerticalActivity::class.java
                )
            }
            intent.putExtra("mangaId", mangaId)
            intent.putExtra("chapterId", chapterId)
            intent.putExtra("isFromDetail", true)
            intent.putExtra("chapterName", chapterName)
            startActivity(intent)
        }
        findViewById<RecyclerView>(R.id.rvChapter).apply {
            // The chapter grid uses four columns.
            layoutManager = GridLayoutManager(this@MangaDetailActivity, 4)
            adapter = chapterAdapter
        }
        findViewById<RecyclerView>(R.id.rvComment).apply {
            layoutManager = LinearLayoutManager(this@MangaDetailActivity).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            adapter = commentAdapter
        }

        // The favorite animation plays once per playAnimation call because repeatCount is 0. The
        // listener passed in is told about its lifecycle.
        findViewById<LottieAnimationView>(R.id.animIconView).setAnimation("icon_fav.json")
        findViewById<LottieAnimationView>(R.id.animIconView).repeatCount = 0
        findViewById<LottieAnimationView>(R.id.animIconView).addAnimatorListener(MangaDetailFavAnimationListener(this))
        findViewById<RelativeLayout>(R.id.btnFav).setClickDebounce(action = MangaDetailFavClickListener(this))

        findViewById<RelativeLayout>(R.id.titleBg).applyColor()
        findViewById<ImageView>(R.id.imgBackBlack).applyColor()
        findViewById<ImageView>(R.id.imgBackWhite).applyColor()
        findViewById<ImageView>(R.id.imgShareBlack).applyColor()
        findViewById<ImageView>(R.id.imgShareWhite).applyColor()

        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(MangaDetailOffsetListener(this))
        // Pivot at top-center of the screen width, so any scale applied to the cover grows down
        // and outward from its top edge instead of from its middle.
        findViewById<SimpleDraweeView>(R.id.imgCover).apply {
            pivotX = ScreenUtils.screenWidth / 2.toFloat()
            pivotY = 0f
        }
        findViewById<ImageView>(R.id.coverShadow).apply {
            pivotX = ScreenUtils.screenWidth / 2.toFloat()
            pivotY = 0f
        }

        findViewById<FlexboxLayout>(R.id.attrRoot).apply {
            pivotX = ScreenUtils.screenWidth / 2.toFloat()
            pivotY = 0f
        }
        (findViewById<AppBarLayout>(R.id.appBarLayout).layoutParams as? CoordinatorLayout.LayoutParams)?.behavior.let {
            if (it is AppbarZoomBehavior) {
                it.myCallback = MangaDetailZoomListener(this)
            }
        }
        // Making the title bar clickable lets it consume touches, so taps on it don't reach the
        // scrolling content behind it.
        findViewById<RelativeLayout>(R.id.titleBar).isClickable = true
        findViewById<RelativeLayout>(R.id.btnSort).setClickDebounce(0L) {
            // toggleAscending returns the new order. The icon and label follow it: true shows the
            // ascending pair, false the descending pair.
            if (chapterAdapter.toggleAscending()) {
                findViewById<ImageView>(R.id.iconSort).setImageResource(R.drawable.chapter_sort_ascending)
                findViewById<TextView>(R.id.txtSort).setText(R.string.sort_asc)
            } else {
                findViewById<ImageView>(R.id.iconSort).setImageResource(R.drawable.chapter_sort_descending)
                findViewById<TextView>(R.id.txtSort).setText(R.string.sort_desc)
            }
        }
        findViewById<Button>(R.id.btnRead).text = getString(R.string.read_from_beginning)
    }

    override fun initData() {
        // Hides the loading cover with false before the request, then asks for data. showError's
        // retry also comes back through here.
        findViewById<PageCoverView>(R.id.pageCover).hide(false)
        presenter.getMangaData(mangaId)
    }

    override fun loadingStart() {
        findViewById<PageCoverView>(R.id.pageCover).showLoading()
    }

    /**
     * Fills the whole screen from one response. It must run before the share, read and comment
     * handlers are used, because those handlers capture mangaBean and mangaChapters from this
     * call.
     */
    override fun setMangaData(
        mangaBean: MangaDetailBean,
        mangaChapters: MangaChapterBean,
        mangaComments: MangaCommentBean
    ) {
        this.currentMangaDetail = mangaBean
        // The share payload is built from the manga plus the cached user's id and sharer flag. A
        // missing user gives a null id and a false flag, and the share button then becomes
        // visible.
        shareData = ShareMangaInfo(
            mangaBean.title,
            mangaBean.description,
            mangaBean.id,
            mangaBean.coverImageUrl,
            AppCache.userCache.userBean?.userInfoBO?.id,
            AppCache.userCache.userBean?.userInfoBO?.isSharer() ?: false
        )
        findViewById<RelativeLayout>(R.id.btnShare).setVisibilityVisible()
        findViewById<RelativeLayout>(R.id.btnShare).setClickDebounce {
            val shareInfo = shareData
            if (shareInfo != null) {
                shareDialog.shareObject = shareInfo
                shareDialog.show(supportFragmentManager, "share")
            } else {
                ToastUtil.toastShort(R.string.toast_share_unavailable)
            }
        }
        findViewById<PageCoverView>(R.id.pageCover).hide()
        findViewById<SimpleDraweeView>(R.id.imgCover).loadImage(
            mangaBean.coverImageUrl,
            findViewById<SimpleDraweeView>(R.id.imgCover).measuredWidth,
            findViewById<SimpleDraweeView>(R.id.imgCover).measuredHeight
        )
        //上次看到的章节
        val lastChapterId = HistoryUtil.findViewPostId(mangaId, mangaBean.viewPostId)
        // The read position comes from HistoryUtil, with the server's viewPostId and viewPostNum
        // passed as the second argument. The adapter highlights lastChapterId after
        // notifyDataSetChanged.
        val lastChapterName = HistoryUtil.findViewPostNum(mangaId, mangaBean.viewPostNum)
        chapterAdapter.currentChapterId = lastChapterId
        chapterAdapter.notifyDataSetChanged()
        // The button reads "read from beginning" only when no chapter name is found. Any found
        // name switches it to the continue-reading text.
        findViewById<Button>(R.id.btnRead).text =
            if (lastChapterName == null) {
                getString(R.string.read_from_beginning)
            } else {
                getFormattedString(R.string.continue_reading)
            }
        findViewById<Button>(R.id.btnRead).setClickDebounce {
            val mangaId = mangaBean.id
            // With no history id, reading starts at the first chapter record. For example, records
            // [id 101, id 102] and no history open chapter 101. Empty or null records leave
            // chapterId null, which leads to the data-exception toast.
            val chapterId = lastChapterId ?: mangaChapters.records?.getOrNull(0)?.id
            val viewMethod = mangaBean.viewMethod
            val chapterName = lastChapterName ?: mangaChapters.records?.getOrNull(0)?.serialNum
            if (mangaId == null || chapterId == null || viewMethod == null) {
                ToastUtil.toastShort(R.string.toast_data_exception)
                return@setClickDebounce
            }
            val intent = Intent(
                this@MangaDetailActivity,
                if (viewMethod == 1) {
                    //如果设置的是左右滑动
                    MangaReaderHorizontalActivity::class.java
                } else {
                    //其余情况一律上下滑动
                    MangaReaderVerticalActivity::class.java
                }
            )
            intent.putExtra("mangaId", mangaId)
            intent.putExtra("chapterId", chapterId)
            intent.putExtra("isFromDetail", true)
            intent.putExtra("chapterName", chapterName)
            startActivity(intent)
        }

        findViewById<ExpandableDrawableTextView>(R.id.txtDetail).text =
            mangaBean.description ?: ""
        findViewById<AppCompatTextView>(R.id.txtTitle).text =
            mangaBean.title
        findViewById<TextView>(R.id.topTitle).text =
            mangaBean.title
        //#漫画名称 漫画整体评论区的开头
        findViewById<TextView>(R.id.txtCommentTitle).text = "#${mangaBean.title}"
        //免费时段
        val userInfo = AppCache.userCache.userBean?.userInfoBO
        // The trial banner needs all of these: isSevenFree == 1, a known start time, and now no
        // later than start + 7 × 24 × 60 × 60 × 1000 ms (604,800,000). The manga must also be free
        // (isFree == 1).
        var showTrial = userInfo != null && userInfo.isSevenFree == 1 && userInfo.freeBeginTimeMills != null &&
            System.currentTimeMillis() <= (userInfo.freeBeginTimeMills ?: 0L) + 1000L * 60 * 60 * 24 * 7
        //是否免费漫画
        showTrial = showTrial && mangaBean.isFree == 1
        if (showTrial) {
            findViewById<LinearLayout>(R.id.trialRoot).setVisibilityVisible() //免费时段
            findViewById<TextView>(R.id.txtTrailTime).text = getFormattedString(
                R.string.sharer_free_desc2,
                run {
                    // Elapsed time since the trial started. When the start time is missing it
                    // falls back to now, which gives 0.
                    val freeDuration = System.currentTimeMillis() -
                        (AppCache.userCache.userBean?.userInfoBO?.freeBeginTimeMills ?: System.currentTimeMillis())
                    // Remaining whole days and hours. For example, 1 day 5 hours elapsed gives day
                    // = 5 and hour = 18, which selects day1. 6 days 3 hours gives day = 0 and hour
                    // = 20, which selects day2. 6 days 23 hours gives day = 0 and hour = 0, which
                    // selects day3. Negative day values fall through to day1.
                    val day = 6 - (freeDuration / 1000 / 60 / 60 / 24)
                    val hour = (23 - ((freeDuration / 1000 / 60 / 60) % 24))
                    if (day > 0) formatAppString(R.string.sharer_free_duration_day1)
                    else if (day == 0L && hour > 0) formatAppString(R.string.sharer_free_duration_day2)
                    else if (day == 0L && hour == 0L) appString(R.string.sharer_free_duration_day3)
                    else formatAppString(R.string.sharer_free_duration_day1)
                }
            )
            // The detail text moves up to 13.5dp when the banner shows and sits at 21.5dp when it
            // is hidden.
            findViewById<TextView>(R.id.txtMangaDetail).setMargins(topMargin = dp(13.5))
        } else {
            findViewById<LinearLayout>(R.id.trialRoot).setVisibilityGone()
            findViewById<TextView>(R.id.txtMangaDetail).setMargins(topMargin = dp(21.5))
        }
        // Daily-update mangas show the serial-day label with a default of "0". Otherwise the
        // update label depends on the last chapter record's serialNum.
        if (mangaBean.isDailyUpdate == true) {
            findViewById<TextView>(R.id.txtUpdate).setVisibilityGone()
            findViewById<TextView>(R.id.txtDailyUpdate).setVisibilityVisible()
            findViewById<TextView>(R.id.txtDailyUpdate).text = getFormattedString(R.string.sevenDailyUpdate, (mangaBean.serialDays ?: "0").toString())
        } else {
            // takeIf guards last() against an empty list. A null or empty serialNum hides both
            // update labels.
            val lastUpdate = mangaChapters.records?.takeIf { it.isNotEmpty() }?.last()?.serialNum
            if (lastUpdate == null || lastUpdate.isEmpty()) {
                findViewById<TextView>(R.id.txtUpdate).setVisibilityGone()
                findViewById<TextView>(R.id.txtDailyUpdate).setVisibilityGone()
            } else {
                findViewById<TextView>(R.id.txtUpdate).setVisibilityVisible()
                findViewById<TextView>(R.id.txtDailyUpdate).setVisibilityGone()
                findViewById<TextView>(R.id.txtUpdate).text = getFormattedString(R.string.toast_update)
            }
        }
        findViewById<TextView>(R.id.txtMangaStat).setText(
            if (mangaBean.serialFlag == 2) R.string.completed else R.string.in_progress
        )
        findViewById<TextView>(R.id.txtAuthorName).text =
            mangaBean.authorName ?: getString(R.string.author)
        findViewById<TextView>(R.id.txtPopularNum).text =
            getFormattedString(R.string.popular_count, formatCount(mangaBean.totalPopularityCount ?: 0))
        // collectCount holds the server count minus the user's own collection. For example,
        // collectCount 10 with collectionFlag true stores 9, and with false stores 10.
        isCollected = mangaBean.collectionFlag ?: false
        collectCount = (mangaBean.collectCount ?: 0) - if (isCollected) 1 else 0
        val fav = mangaBean.collectCount?.toInt() ?: collectCount
        // isFromUser false skips the Lottie animation. Because setFavorite returns early when
        // nothing changes, the first call with false leaves the initial "add" UI untouched.
        setFavorite(mangaBean.collectionFlag ?: false, false)

        // Tags are joined with the single_space string: ["A","B"] becomes "A B". Null tags show
        // the "other" string, while an empty list leaves the tag text empty.
        val tagSB = StringBuilder()
        mangaBean.tags?.let { tags ->
            for ((index, line) in tags.withIndex()) {
                if (index > 0) {
                    tagSB.append(getString(R.string.single_space))
                }
                tagSB.append(line)
            }
        } ?: run {
            tagSB.append(getString(R.string.other))
        }
        findViewById<AppCompatTextView>(R.id.txtTag).text = tagSB.toString()

        findViewById<FlexboxLayout>(R.id.attrRoot).apply {
            // Clears chips from any earlier call, so that repeated setMangaData calls do not stack
            // duplicate chips.
            removeAllViews()
            if (mangaBean.isDailyUpdate == true) {
                val view = inflateView(R.layout.layout_attr_manga)
                view.findViewById<ImageView>(R.id.iconAttr).setImageResource(R.drawable.manga_attr_sharer_sign_new)
                view.findViewById<TextView>(R.id.txtAttr).setText(R.string.sharer_attr_sign)
                addView(view)
                view.setMargins(leftMargin = dp(12))
            }

            // The two sharer tags are recognized by exact string match against localized resources
            // and get their own icons. Any other tag shows as plain text with its icon hidden.
            mangaBean.operationTags?.let { tags ->
                for (line in tags) {
                    val view = inflateView(R.layout.layout_attr_manga)
                    if (line == getString(R.string.sharer_attr_exclusive)) {
                        //分享者特权
                        view.findViewById<ImageView>(R.id.iconAttr).setImageResource(R.drawable.manga_attr_sharer_free_new)
                        view.findViewById<TextView>(R.id.txtAttr).text = getString(R.string.sharer_attr_exclusive)
                    } else if (line == getString(R.string.sharer_attr_privilege)) {
                        //分享者特享权益
                        view.findViewById<ImageView>(R.id.iconAttr).setImageResource(R.drawable.manga_attr_sharer_privilege_new)
                        view.findViewById<TextView>(R.id.txtAttr).setText(R.string.sharer_attr_privilege)
                    } else {
                        view.findViewById<ImageView>(R.id.iconAttr).setVisibilityGone()
                        view.findViewById<TextView>(R.id.txtAttr).text = line
                    }
                    addView(view)
                    view.setMargins(leftMargin = dp(12))
                }
            }
        }
        // Null records leave the chapter grid and the chapter title unchanged.
        mangaChapters.records?.let { chapters ->
            //展示所有剧集
            chapterAdapter.setChapters(chapters, true)
            //set title
            findViewById<TextView>(R.id.txtChapterAll).text =
                getFormattedString(R.string.chapterAll)
        }
        // An empty or null comment list switches to the empty-state view. Otherwise the adapter
        // gets the list with true.
        if (mangaComments.list.isNullOrEmpty()) {
            showEmptyComments()
        } else {
            commentAdapter.addComments(mangaComments.list ?: arrayListOf(), true)
        }
        // Both labels show firstLevelCommentCount formatted by formatCount, with null treated as
        // 0.
        findViewById<TextView>(R.id.txtCommentCount).text = getFormattedString(R.string.commentAll, (mangaBean.firstLevelCommentCount ?: 0).let { formatCount(it) })
        findViewById<TextView>(R.id.txtMore).text = getFormattedString(R.string.more, (mangaBean.firstLevelCommentCount ?: 0).let { formatCount(it) })

        //查看所有评论
        findViewById<TextView>(R.id.txtCommentCount).setClickDebounce {
            if (mangaBean.id == null) ToastUtil.toastShort(R.string.toast_data_exception)
            else {
                val intent = Intent(this@MangaDetailActivity, MangaCommentActivity::class.java)
                intent.putExtra("manga_bean", mangaBean)
                startActivity(intent)
            }
        }
        findViewById<LinearLayout>(R.id.btnMore).setClickDebounce {
            if (mangaBean.id == null) ToastUtil.toastShort(R.string.toast_data_exception)
            else {
                val intent = Intent(this@MangaDetailActivity, MangaCommentActivity::class.java)
                intent.putExtra("manga_bean", mangaBean)
                startActivity(intent)
            }
        }

        commentAdapter.clickListener = object : CommentAdapter.CommentClickListener {
            override fun contentClick(bean: CommentListBean) {
                // Comment taps resolve to their top-level comment through findMainBean. The detail
                // screen is opened for that comment, and a toast is shown when none is found.
                val group = commentAdapter.findMainBean(bean)
                if (group != null) {
                    val intent = Intent(this@MangaDetailActivity, MangaCommentDetailActivity::class.java)
                    intent.putExtra("manga_bean", mangaBean)
                    intent.putExtra("comment_bean", group)
                    this@MangaDetailActivity.startActivity(intent)
                } else {
                    ToastUtil.toastShort(R.string.toast_data_exception)
                }
            }

            override fun subCommentClick(bean: CommentListBean) {
                val group = commentAdapter.findMainBean(bean)
                if (group != null) {
                    val intent = Intent(this@MangaDetailActivity, MangaCommentDetailActivity::class.java)
                    intent.putExtra("manga_bean", mangaBean)
                    intent.putExtra("comment_bean", group)
                    this@MangaDetailActivity.startActivity(intent)
                } else {
                    ToastUtil.toastShort(R.string.toast_data_exception)
                }
            }

            override fun contentLongClick(bean: CommentListBean) {
            }

            override fun userClick(bean: CommentListBean) {
                bean.userId
            }

            override fun likeClick(id: String, isLike: Boolean) {
                // Like taps go straight to the presenter. Local like state is updated when an
                // event for this manga arrives in onEvent.
                presenter.sendCommentLike(mangaId, id, isLike)
            }

        }
    }

    /**
     * isCollected holds the last known server or event state, and isFavorite holds what the UI
     * currently shows. They are kept separately.
     */
    internal var isCollected = false
    /**
     * Set by setMangaData and read by every onEvent branch that needs the id, viewMethod or
     * comment counts. Until setMangaData runs it is null, and those branches toast or skip.
     */
    private var currentMangaDetail: MangaDetailBean? = null
    internal var collectCount = 0
    override fun setCommentLikeFailed(id: String, isLike: Boolean) {

    }

    /**
     * Below 10,000 the number is shown as is. Below 100,000,000 it is divided by 10,000 with one
     * decimal, and above that it is divided by 100,000,000. For example, 9999 → "9999", 12345 →
     * "1.2", and 250,000,000 → "2.5", each placed in its format string.
     */
    private fun formatCount(num: Int) =
        if (num < 1_0000) num.toString()
        else if (num < 1_0000_0000) getFormattedString(R.string.popular_duration_million, (num / 1_0000.0).let { DecimalFormat("0.0").format(it) })
        else getFormattedString(R.string.popular_duration_billion, (num / 1_0000_0000.0).let { DecimalFormat("0.0").format(it) })

    private var shareData: ShareMangaInfo? = null

    /**
     * Does nothing when the requested state equals the shown state. This keeps the animation from
     * replaying and makes repeated events harmless.
     */
    internal fun setFavorite(isFav: Boolean, isFromUser: Boolean) {
        if (isFavorite == isFav) return
        if (isFav) {
            findViewById<TextView>(R.id.txtFav).setText(R.string.fav_added)
            // Only user-initiated favorites swap the static icon for the Lottie view and play it.
            // Unfavoriting always just resets the text and icon.
            if (isFromUser) {
                findViewById<LottieAnimationView>(R.id.animIconView).setVisibilityVisible()
                findViewById<ImageView>(R.id.iconFav).setVisibilityInvisible()
                findViewById<LottieAnimationView>(R.id.animIconView).playAnimation()
            }
            findViewById<ImageView>(R.id.iconFav).setImageResource(R.drawable.manga_detail_favorite_active)
        } else {
            findViewById<TextView>(R.id.txtFav).setText(R.string.fav_add)
            findViewById<ImageView>(R.id.iconFav).setImageResource(R.drawable.manga_detail_favorite_normal)
        }
        isFavorite = isFav
    }
    internal var isFavorite = false

    /**
     * Lazy dialogs are created on first use and reused, so later shows keep their state. Event 279
     * refreshes the chapter dialog's data before each show.
     */
    private val chapterDialog by lazy {
        ChapterBottomSheetDialog()
    }
    private val shareDialog by lazy {
        ShareBottomSheetDialog()
    }
    /**
     * The cancel button only dismisses. The confirm action receives this activity.
     */
    internal val unfavDialog by lazy {
        DefaultDialog(this, R.string.unfav_title, R.string.unfav_desc, R.string.cancel, R.string.unfav_ok).apply {
            setClickListener({
                dismiss()
            }, MangaDetailUnfavConfirmAction(this@MangaDetailActivity))
        }
    }

    /**
     * Clears the adapter and swaps the list for the empty-state view. Event 305 reverses this when
     * a first top-level comment arrives.
     */
    private fun showEmptyComments() {
        commentAdapter.clear()
        findViewById<LinearLayout>(R.id.noCommentIconRoot).setVisibilityVisible()
        findViewById<RecyclerView>(R.id.rvComment).setVisibilityGone()
    }

    override fun loadingEnd() {
    }

    /**
     * Any error type shows the network-error cover. Its retry reruns initData.
     */
    override fun showError(type: Int, msg: String) {
        findViewById<PageCoverView>(R.id.pageCover).showNetError {
            initData()
        }
    }

    override fun mangaOffShelf(currentMangaData: MangaDetailBean?) {
        findViewById<PageCoverView>(R.id.pageCover).hide(false)
        // The off-shelf overlay is made clickable so that it swallows touches and the detail views
        // underneath stay inert.
        findViewById<LinearLayout>(R.id.offShelfRoot).isClickable = true
        findViewById<LinearLayout>(R.id.offShelfRoot).setVisibilityVisible()

        findViewById<LinearLayout>(R.id.offShelfRoot).findViewById<View>(R.id.mangaOffShelfToolbar).applyStatusBarMargin(this)
        findViewById<LinearLayout>(R.id.offShelfRoot).findViewById<View>(R.id.mangaOffShelfToolbar).findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.manga_off_shelf)
        (findViewById<LinearLayout>(R.id.offShelfRoot).findViewById<View>(R.id.mangaOffShelfToolbar) as Toolbar).setNavigationOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.offShelfRoot).findViewById<TextView>(R.id.txtTitle).text = currentMangaData?.title ?: getString(R.string.manga_off_shelf)
        // The cover is loaded at 109×145 dp only for a non-empty vertical image URL. Otherwise the
        // layout's default stays.
        if (!currentMangaData?.verticalImageUrl.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.offShelfRoot).findViewById<SimpleDraweeView>(R.id.imgCover).loadImage(
                currentMangaData?.verticalImageUrl,
                dp(109),
                dp(145)
            )
        }
    }

    @Subscribe
    fun onEvent(msg: EventMessage) {
        when (msg.type) {
            256 -> {
                // Reloads the whole page through initData.
                initData()
            }
            295 -> {
                // Marks the chapter as paid in both the grid and the chapter dialog. A null id is
                // passed through unchanged.
                chapterAdapter.markPaid(msg.data as Int?)
                chapterDialog.markChapterPaid(msg.data as Int?)
            }
            297 -> {
                // Like updates for another manga are ignored. A missing id defaults to "0" and a
                // missing flag defaults to false.
                val map = EventMessage.unpack(msg.data)
                if ((map["mangaId"] as? Int) != mangaId) return
                val id = map["id"] as? String ?: "0"
                val isLike = (map["isLike"] as? Boolean) ?: false
                commentAdapter.updateLikeState(id, isLike)
            }
            274 -> {
                // Expects string values. The id is parsed with a default of -1, so malformed ids
                // never match a valid mangaId. A missing isFav ends the handling, and otherwise
                // the favorite UI is updated with animation.
                val map = msg.data as Map<String, String>
                if (map["id"].toIntOrDefault(-1) != mangaId) return
                val collected = map["isFav"] ?: return
                isCollected = collected.toBoolean()
                setFavorite(isCollected, true)
            }
            275 -> {
                // Reads the history again with no server fallback. Nothing changes unless both the
                // id and the name are found.
                val lastReadChapterId = HistoryUtil.findViewPostId(mangaId, null)
                val lastReadChapterName = HistoryUtil.findViewPostNum(mangaId, null)
                if (lastReadChapterId != null && lastReadChapterName != null) {
                    chapterAdapter.apply {
                        currentChapterId = lastReadChapterId
                        notifyDataSetChanged()
                    }
                    findViewById<Button>(R.id.btnRead).text =
                        getFormattedString(R.string.continue_reading)
                    // This handler reads currentMangaDetail when clicked, not when registered, and
                    // uses the history ids captured here.
                    findViewById<Button>(R.id.btnRead).setClickDebounce {
                        val mangaId = currentMangaDetail?.id
                        val viewMethod = currentMangaDetail?.viewMethod
                        if (mangaId == null || viewMethod == null) {
                            ToastUtil.toastShort(R.string.toast_data_exception)
                            return@setClickDebounce
                        }
                        val intent = Intent(
                            this@MangaDetailActivity,
                            if (viewMethod == 1) {
                                //如果设置的是左右滑动
                                MangaReaderHorizontalActivity::class.java
                            } else {
                                //其余情况一律上下滑动
                                MangaReaderVerticalActivity::class.java
                            }
                        )
                        intent.putExtra("mangaId", mangaId)
                        intent.putExtra("chapterId", lastReadChapterId)
                        intent.putExtra("isFromDetail", true)
                        intent.putExtra("chapterName", lastReadChapterName)
                        startActivity(intent)
                    }
                }
            }
            279 -> {
                // Loads the chapter dialog with the current title, the highlighted chapter and all
                // chapters before showing it.
                chapterDialog.updateChapters(
                    title = findViewById<AppCompatTextView>(R.id.txtTitle).text.toString(),
                    mangaId = currentMangaDetail?.id,
                    currentChapterId = chapterAdapter.currentChapterId,
                    items = chapterAdapter.allChapters
                )
                chapterDialog.show(supportFragmentManager, "chapter")
            }
            280 -> {
                (msg.data as MangaChapterListBean?)?.let { chapter ->
                    val mangaId = currentMangaDetail?.id
                    val chapterId = chapter.id
                    val viewMethod = currentMangaDetail?.viewMethod
                    val chapterName = chapter.serialNum
                    if (mangaId == null || chapterId == null || viewMethod == null) {
                        ToastUtil.toastShort(R.string.toast_data_exception)
                    } else {
                        val intent = if (viewMethod == 1) {
                            //如果设置的是左右滑动
                            Intent(
                                this@MangaDetailActivity,
                                MangaReaderHorizontalActivity::class.java
                            )
                        } else {
                            //其余情况一律上下滑动
                            Intent(
                                this@MangaDetailActivity,
                                MangaReaderVerticalActivity::class.java
                            )
                        }
                        intent.putExtra("mangaId", mangaId)
                        intent.putExtra("chapterId", chapterId)
                        intent.putExtra("isFromDetail", true)
                        intent.putExtra("chapterName", chapterName)
                        startActivity(intent)
                    }
                }
            }
            304 -> {
                // Removes the comment from the adapter, then subtracts the first value of the
                // returned pair from firstLevelCommentCount. For example, 12 and 1 give 11, and a
                // null count gives 0. The labels are refreshed and the empty state is shown when
                // no items remain.
                val commentId = msg.data as? String ?: return
                val countPair = commentAdapter.removeComments(commentId)
                if (currentMangaDetail != null) {
                    currentMangaDetail!!.firstLevelCommentCount = (currentMangaDetail!!.firstLevelCommentCount
                        ?: countPair.first.toInt()) - countPair.first.toInt()
                }
                val commentCount = currentMangaDetail?.firstLevelCommentCount ?: 0
                findViewById<TextView>(R.id.txtCommentCount).text = getFormattedString(R.string.commentAll, commentCount.let { formatCount(it) })
                findViewById<TextView>(R.id.txtMore).text = getFormattedString(R.string.more, commentCount.let { formatCount(it) })
                if (commentAdapter.itemCount <= 0) showEmptyComments()
            }
            305 -> {
                val newComment = msg.data as? MangaCommentListBean ?: return
                // Replies only raise allCommentCount, which no label on this screen shows.
                if (!newComment.isMainBean) {
                    if (currentMangaDetail != null) {
                        currentMangaDetail!!.allCommentCount = (currentMangaDetail!!.allCommentCount ?: 0) + 1
                    }
                } else {
                    // The preview holds at most three comments, so a new top-level comment is
                    // inserted only while fewer are shown. The count still rises in every case:
                    // for example, 2 becomes 3 and both labels are refreshed.
                    if (commentAdapter.itemCount < 3) {
                        if (commentAdapter.itemCount == 0) {
                            findViewById<LinearLayout>(R.id.noCommentIconRoot).setVisibilityGone()
                            findViewById<RecyclerView>(R.id.rvComment).setVisibilityVisible()
                        }
                        commentAdapter.insertComment(!newComment.isMainBean, newComment)
                    }
                    if (currentMangaDetail != null) {
                        (currentMangaDetail!!.firstLevelCommentCount ?: 0).let { currentCommentCount ->
                            currentMangaDetail!!.firstLevelCommentCount = currentCommentCount + 1
                        }
                    }
                    val commentCount = currentMangaDetail?.firstLevelCommentCount ?: 0
                    findViewById<TextView>(R.id.txtCommentCount).text = getFormattedString(R.string.commentAll, commentCount.let { formatCount(it) })
                    findViewById<TextView>(R.id.txtMore).text = getFormattedString(R.string.more, commentCount.let { formatCount(it) })
                }
            }
        }
    }
}
