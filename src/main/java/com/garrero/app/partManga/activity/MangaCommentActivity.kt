/*
 * Shows the comments for one manga passed in the intent, with a collapsing header, a blurred cover
 * background and an input bar for posting a top-level comment or a reply. The presenter delivers
 * pages through setCommentData, which appends to or replaces the list in CommentAdapter. The
 * refresh footer's state comes from comparing the loaded main comments with the server total.
 * currentComment holds the reply target: tapping a comment sets it and focuses the input after a
 * delay, and scrolling the header back near its top clears it. Posts, like changes and deletions
 * update the adapter and the counters stored on the shared mangaBean; deletions, like changes and
 * full reloads arrive as EventBus events.
 */
package com.garrero.app.partManga.activity

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.android.material.appbar.AppBarLayout
import com.gyf.immersionbar.ImmersionBar
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseMVPActivity
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.garrero.app.R
import com.garrero.app.dialog.LoadingDialog
import com.garrero.app.dialog.bottomSheet.MenuData
import com.garrero.app.dialog.bottomSheet.MenuDialog
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.partManga.adapter.CommentAdapter
import com.garrero.app.partManga.bean.CommentListBean
import com.garrero.app.partManga.bean.MangaCommentBean
import com.garrero.app.partManga.bean.MangaCommentListBean
import com.garrero.app.partManga.bean.MangaDetailBean
import com.garrero.app.partManga.helper.MangaCommentHelper
import com.garrero.app.partManga.mvp.contract.MangaCommentContract
import com.garrero.app.partManga.mvp.presenter.MangaCommentPresenterImpl
import com.garrero.app.util.KeyboardHeightInsetsListener
import com.garrero.app.util.ViewAnimUtil
import app.cache.AppCache
import app.manga.listener.CommentFocusChangeListener
import com.lib.libcommon.event.EventMessage
import com.lib.libcommon.util.dp as dpToPx
import com.lib.libcommon.util.getString as formatString
import com.lib.libcommon.util.hasLayoutManager
import com.lib.libcommon.util.hide as hideView
import com.lib.libcommon.util.loadImage
import com.lib.libcommon.util.scrollToItem
import com.lib.libcommon.util.clickWithDelay as setDebounceClick
import com.lib.libcommon.util.setHasMoreData
import com.lib.libcommon.util.setHideKeyboardOnTouch
import com.lib.libcommon.util.setInputFilters
import com.lib.libcommon.util.setNoMoreData
import com.lib.libcommon.util.setOnClick
import com.lib.libcommon.util.setOnImeDone as setOnTextAction
import com.lib.libcommon.util.setStatusBarMargin
import com.lib.libcommon.util.setStatusBarPadding
import com.lib.libcommon.util.show as showView
import kotlinx.android.synthetic.main.activity_manga_comment.*

import org.greenrobot.eventbus.Subscribe

/**
 * Serves as both the MVP view and the refresh and load-more listener, so pull gestures go straight
 * to the presenter's paging call.
 */
class MangaCommentActivity : BaseMVPActivity<MangaCommentContract.Presenter>(), MangaCommentContract.View,
    OnRefreshLoadMoreListener {

    /**
     * Read once from the intent extra. It is null when the extra is missing or is not a
     * MangaDetailBean, and the null-safe reads below then fall back to zero counts.
     */
    internal val mangaBean: MangaDetailBean? by lazy {
        intent.getSerializableExtra("manga_bean") as? MangaDetailBean
    }

    /**
     * Falls back to 0 when there is no bean. Every presenter request and the like-event filter use
     * this value.
     */
    internal val mangaId: Int by lazy {
        mangaBean?.id ?: 0
    }

    /**
     * The reply target, changed together with the input hint through setCurrentComment. Null
     * selects the default hint.
     */
    internal var currentComment: CommentListBean? = null

    /**
     * Lazy, so rvComment is read only when the adapter is first used in initView.
     */
    private val commentAdapter: CommentAdapter by lazy {
        CommentAdapter(this, rvComment)
    }

    init {
        // The presenter is created during construction, before any lifecycle callback, and shares
        // the activity's coroutineContext.
        presenter = MangaCommentPresenterImpl(this, coroutineContext)
    }

    override fun getLayoutId(): Int = R.layout.activity_manga_comment

    override fun isImmersive(): Boolean = true

    /**
     * The second entry carries a predicate that compares the bound comment's userId with the
     * cached user's id.
     */
    internal val menuDialog: MenuDialog by lazy {
        MenuDialog(
            listOf(
                MenuData(R.string.text_1, R.color.gray_08, MangaCommentReplyMenuAction(this)),
                MenuData(R.string.text_2, R.color.gray_08, MangaCommentDeleteMenuAction(this),
                    { comment ->
                        comment.userId == AppCache.userCache.getUser()?.userInfoBO?.userId
                    })
            )
        )
    }

    /**
     * Runs the delayed focus request. Its callbacks are cleared in onDestroy.
     */
    private val handler = Handler()

    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this, cancelable = false)
    }

    /**
     * Always asks for the first page (refresh = true). It also serves as the retry action in
     * showError and as the handler for the reload event.
     */
    override fun initData() {
        pageCover.hide(false)
        presenter.getCommentList(mangaId, true)
    }

    override fun initView() {
        pageCover.setupToolbar(this)
        // The status bar height plus 50dp, so the collapsed header still leaves room for the title
        // bar below the status bar.
        coverRoot.minimumHeight = ImmersionBar.getStatusBarHeight(this) + resources.getDimension(R.dimen.dp_50).toInt()
        titleBg.setStatusBarPadding(this, resources.getDimension(R.dimen.dp_50).toInt())
        titleBg.setStatusBarMargin(this)
        titleBg.isClickable = true
        btnBack.setHideKeyboardOnTouch(this)
        mangaInfoRoot.setHideKeyboardOnTouch(this)

        btnBack.setOnClickListener {
            finish()
        }
        // verticalOffset is 0 when the header is fully expanded and grows more negative as it
        // collapses. Anything within 10px of the top counts as expanded: -5 drops focus and the
        // reply target, while -40 keeps them.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            if (verticalOffset >= -10) {
                editComment.clearFocus()
                setCurrentComment(null)
            }
        })

        noCommentIconRoot.setOnClick(MangaCommentEmptyHintCenterAction(this))

        //根布局监听窗口插入变化
        val onInsetsChange = MangaCommentKeyboardChangeCallback(this)
        // The first child of the content frame is the layout root. fitsSystemWindows makes it
        // receive window insets, which KeyboardHeightInsetsListener forwards to the keyboard
        // callback.
        val rootView = (findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
        rootView.fitsSystemWindows = true
        rootView.setOnApplyWindowInsetsListener(KeyboardHeightInsetsListener(onInsetsChange))

        editComment.addTextChangedListener(MangaCommentInputWatcher(this))
        commentInputCover.isClickable = true

        editComment.onFocusChangeListener = CommentFocusChangeListener(this)
        editComment.setOnTextAction(MangaCommentImeSendAction(this))
        //设置评论输入过滤
        with(MangaCommentHelper) {
            // with brings the helper's filter constants into scope. Filters run in array order,
            // newline filter first.
            editComment.setInputFilters(arrayOf<InputFilter>(NEWLINE_FILTER, COMMENT_LENGTH_FILTER))
        }
        rvComment.layoutManager = LinearLayoutManager(this)
        rvComment.adapter = commentAdapter
        refresh.setEnableLoadMore(true)
        refresh.setOnLoadMoreListener(this)
        refresh.setEnableRefresh(true)
        refresh.setOnRefreshListener(this)
        refresh.setFooterMaxDragRate(10f)
        // Each handler returns at once while the menu dialog is showing, so taps behind it do
        // nothing.
        commentAdapter.clickListener = object : CommentAdapter.CommentClickListener {
            override fun contentClick(bean: CommentListBean) {
                if (menuDialog.isShowing()) return
                // A user who is not logged in is sent to the login page and the input loses focus;
                // no reply target is chosen.
                if (AppCache.userCache.getUser()?.userInfoBO == null) {
                    //未登录时跳转登录页
                    if (AppCache.userCache.getUser()?.userInfoBO == null) {
                        startActivity(Intent(this@MangaCommentActivity, LoginActivity::class.java))
                    }
                    editComment.clearFocus()
                    return
                }
                locateComment(bean)
            }

            override fun likeClick(commentId: String, isLike: Boolean) {
                if (menuDialog.isShowing()) return
                presenter.sendCommentLike(mangaId, commentId, isLike)
            }


            override fun subCommentClick(bean: CommentListBean) {
                if (menuDialog.isShowing()) return
                val mangaBean = mangaBean
                // A sub-comment tap opens the detail page for its main comment. If either the
                // manga bean or that main comment cannot be found, a toast is shown instead.
                val mainBean = commentAdapter.findMainBean(bean)
                if (mangaBean == null || mainBean == null) {
                    ToastUtil.show(R.string.text_2136)
                } else {
                    val intent = Intent(this@MangaCommentActivity, MangaCommentDetailActivity::class.java)
                    intent.putExtra("manga_bean", mangaBean)
                    intent.putExtra("comment_bean", mainBean)
                    startActivity(intent)
                }
            }

            override fun userClick(bean: CommentListBean) {
                if (menuDialog.isShowing()) return
                val userId = bean.userId
            }

            override fun contentLongClick(bean: CommentListBean) {
                if (menuDialog.isShowing()) return
                // The comment is bound before the dialog is shown, so the menu actions and the
                // delete predicate see it.
                menuDialog.bindComment(bean)
                menuDialog.show(supportFragmentManager, "menuDialog")
            }
        }

        imgCover.loadImage(mangaBean?.verticalImageUrl, dpToPx(105), dpToPx(140))

        //模糊背景图
        val blurUrl = mangaBean?.verticalImageUrl ?: ""
        val blurRadius = dpToPx(5)
        val blurWidth = dpToPx(150)
        val blurHeight = dpToPx(150)
        // Caps the thumbnail size parameter at 9999.
        val thumbnailSize = if (blurWidth > 9999) 9999 else blurWidth
        // Puts the thumbnail parameter in front of any existing query. For example, "a.jpg?w=1"
        // becomes "a.jpg?imageMogr2/thumbnail/!N&w=1" and "a.jpg" becomes
        // "a.jpg?imageMogr2/thumbnail/!N".
        val thumbnailUrl = if (blurUrl.contains("?")) {
            blurUrl.replace("?", "?imageMogr2/thumbnail/!$thumbnailSize&")
        } else {
            "$blurUrl?imageMogr2/thumbnail/!$thumbnailSize"
        }
        // The image is resized to 150dp square, then blurred by three passes of a box blur with a
        // 5dp radius.
        val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbnailUrl))
            .setPostprocessor(IterativeBoxBlurPostProcessor(3, blurRadius))
            .setResizeOptions(ResizeOptions(blurWidth, blurHeight))
            .build()
        // Passing the old controller lets Fresco reuse it for the new request.
        imgBg.controller = Fresco.newDraweeControllerBuilder()
            .setOldController(imgBg.controller)
            .setImageRequest(request)
            .build()

        txtTitle.text = "#${mangaBean?.title}"
        topTitle.text = "#${mangaBean?.title}"
        txtCommentCount.text = "${mangaBean?.firstLevelCommentCount ?: 0}"
        txtAllCount.text = formatString(R.string.text_106, "${mangaBean?.allCommentCount ?: 0}")
        btnSend.setDebounceClick(block = MangaCommentSendClickListener(this))
    }

    /**
     * Scrolls to the comment's index in the adapter list, collapses the app bar with animation and
     * sets the reply target. Input focus is requested 200ms later through the handler.
     */
    internal fun locateComment(bean: CommentListBean) {
        if (AppCache.userCache.getUser()?.userInfoBO == null) {
            //未登录时跳转登录页
            if (AppCache.userCache.getUser()?.userInfoBO == null) {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        } else {
            val index = commentAdapter.mList.indexOf(bean)
            rvComment.scrollToItem(index)
            appBarLayout.setExpanded(false, true)
            setCurrentComment(bean)
            handler.postDelayed(CommentInputShowRunnable(this), 200L)
        }
    }

    /**
     * An empty first page switches to the empty state and stops there. Any other page, including
     * an empty load-more, goes to the adapter.
     */
    override fun setCommentData(bean: MangaCommentBean, isRefresh: Boolean) {
        pageCover.hide()
        if (isRefresh) {
            if (bean.list.isNullOrEmpty()) {
                showEmptyState()
                return
            }
        }
        noCommentIconRoot.hideView()
        commentAdapter.addComments(bean.list ?: emptyList(), isRefresh)
        // Only main comments are counted against the total. With 20 main comments loaded and a
        // total of 20 the footer shows no more data; with a total of 35 it allows loading more.
        val size = commentAdapter.mList.count(CommentListBean::isMainBean)
        val total = bean.total ?: 0
        if (size >= total) {
            refresh.setNoMoreData()
        } else {
            refresh.setHasMoreData()
        }
    }

    fun setCurrentComment(comment: CommentListBean?) {
        currentComment = comment
        if (comment == null) {
            txtHint.text = getString(R.string.text_2107)
        } else {
            txtHint.text = formatString(R.string.text_2112, comment.name ?: "")
        }

    }


    /**
     * Every error type shows the network error cover, and its retry reloads the first page.
     */
    override fun showError(type: Int, msg: String) {
        pageCover.showNetError { initData() }
    }

    /**
     * Sets the displayed counters to 0 but leaves the counts stored on mangaBean unchanged.
     */
    private fun showEmptyState() {
        txtCommentCount.text = "0"
        txtAllCount.text = formatString(R.string.text_106, "0")
        commentAdapter.clear()
        noCommentIconRoot.showView()
        refresh.setNoMoreData()
    }

    override fun loadingStart() {
        loadingDialog.show()
    }

    override fun loadingEnd() {
        loadingDialog.hide()
    }

    override fun setCommentLikeFailed(commentId: String, isLike: Boolean) {
    }


    /**
     * Clears and hides the input, then updates the counters. With first-level 3 and all 10, a
     * top-level post gives 4 and 11, while a reply gives 3 and 11. When mangaBean is null nothing
     * is stored and both counters show 0.
     */
    override fun handleCommentSuccess(isSub: Boolean, bean: MangaCommentListBean) {
        editComment.setText("")
        editComment.clearFocus()
        hideInput(editComment)

        val addFirstLevel = !isSub
        mangaBean?.also { mangaBean?.firstLevelCommentCount = (it.firstLevelCommentCount ?: 0) + (if (addFirstLevel) 1 else 0) }
        mangaBean?.also { mangaBean?.allCommentCount = (it.allCommentCount ?: 0) + 1 }
        txtCommentCount.text = "${(mangaBean?.firstLevelCommentCount ?: 0)}"
        txtAllCount.text = formatString(R.string.text_106, "${(mangaBean?.allCommentCount ?: 0)}")

        ViewAnimUtil.fadeOut(noCommentIconRoot, 500L)

        //记录当前位置 刷新后保持当前位置
        val state = if (rvComment.hasLayoutManager())
            rvComment.layoutManager?.onSaveInstanceState()
        else null

        commentAdapter.insertComment(isSub, bean)
        if (rvComment.hasLayoutManager()) {
            rvComment.layoutManager?.onRestoreInstanceState(state)
        }
    }

    /**
     * Passes false to request the next page. onRefresh passes true to reload the first page.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        presenter.getCommentList(mangaId, false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        presenter.getCommentList(mangaId, true)
    }

    @Subscribe
    fun onEvent(event: EventMessage) {
        // Event types are matched as bare numbers; the Chinese comments label what each one does.
        when (event.type) {
            //刷新评论
            256 -> {
                initData()
            }
            //点赞事件更新
            297 -> {
                // Ignored when mangaId is missing or belongs to another manga. A missing id
                // defaults to "0" and a missing isLike defaults to false.
                val msg = EventMessage.toMap(event.data)
                val mangaId = msg["mangaId"] as? Int ?: return
                if (mangaId != this.mangaId) return
                val commentId = msg["id"] as? String ?: "0"
                val isLike = msg["isLike"] as? Boolean ?: false
                commentAdapter.updateLikeState(commentId, isLike)
            }
            //删除评论
            304 -> {
                val id = event.data as? String ?: return
                // The first value of the returned pair is subtracted from the first-level count,
                // and the sum of both from the total. For example, (1, 2) turns 5 and 12 into 4
                // and 9. A null stored count becomes 0.
                val numbers = commentAdapter.removeComments(id)
                mangaBean?.firstLevelCommentCount = (mangaBean?.firstLevelCommentCount ?: numbers.first) - numbers.first
                mangaBean?.allCommentCount = (mangaBean?.allCommentCount ?: (numbers.first + numbers.second)) - (numbers.first + numbers.second)
                txtCommentCount.text = "${(mangaBean?.firstLevelCommentCount ?: 0)}"
                txtAllCount.text = formatString(R.string.text_106, "${(mangaBean?.allCommentCount ?: 0)}")
                // When deletion leaves no items, the whole list switches to the empty state.
                if (commentAdapter.itemCount <= 0) {
                    showEmptyState()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // A null token removes every pending callback, so the delayed focus runnable cannot run
        // after destruction.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // While typing, back discards the draft and drops focus instead of leaving the screen.
        if (editComment.isFocused) {
            editComment.setText("")
            editComment.clearFocus()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The view ids handed to the base class's click handling.
     */
    override fun getClickViewIds(): List<Int> {
        return listOf(R.id.btnBack, R.id.titleBg, R.id.btnComment, R.id.btnSearch, R.id.btnWriteComment, R.id.noCommentIconRoot)
    }


    /**
     * Posted by locateComment after the app bar starts collapsing. It only requests focus on the
     * input.
     */
    private class CommentInputShowRunnable(val context: MangaCommentActivity) : Runnable {
        override fun run() {
            with(context) {
                editComment.requestFocus()
            }
        }
    }

}
