/*
 * Shows one top-level manga comment, passed in through the intent, above a paged list of its
 * replies, and lets a logged-in user like, reply to and delete comments. initView wires the input,
 * the keyboard insets, the list and the header. initData asks the presenter for the first page,
 * and the presenter answers through the View callbacks (setSubCommentListData,
 * handleCommentSuccess, loadingStart/End, showError). EventMessage codes received in onEvent keep
 * the header like state, the reply list and commentCount in step with changes made elsewhere.
 * replyTarget, commentCount and the adapter's mList are shared by these paths, so a send, a
 * deletion and paging each adjust them.
 */
package com.garrero.app.partManga.activity

import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lib.libcommon.base.BaseMVPActivity
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.garrero.app.R
import com.garrero.app.dialog.LoadingDialog
import com.garrero.app.dialog.bottomSheet.MenuData
import com.garrero.app.dialog.bottomSheet.MenuDialog
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.partManga.adapter.CommentDetailAdapter
import com.garrero.app.partManga.bean.CommentListBean
import com.garrero.app.partManga.bean.CommentListMainBean
import com.garrero.app.partManga.bean.CommentListSubBean
import com.garrero.app.partManga.bean.MangaCommentBean
import com.garrero.app.partManga.bean.MangaCommentListBean
import com.garrero.app.partManga.bean.MangaDetailBean
import com.garrero.app.partManga.helper.MangaCommentHelper
import com.garrero.app.partManga.mvp.contract.MangaCommentDetailContract
import com.garrero.app.partManga.mvp.presenter.MangaCommentDetailPresenterImpl
import com.garrero.app.util.KeyboardHeightInsetsListener
import com.lib.libcommon.util.dp
import com.lib.libcommon.util.finishLoading
import com.lib.libcommon.util.getString as formatString
import com.lib.libcommon.util.hide
import com.lib.libcommon.util.isScrollable
import com.lib.libcommon.util.loadImage
import com.lib.libcommon.util.scrollToItem
import com.lib.libcommon.util.setClickListener
import com.lib.libcommon.util.setNoMoreData
import com.lib.libcommon.util.setTextChangedCallback
import com.lib.libcommon.util.show
import com.lib.libcommon.event.EventMessage
import app.ui.ToolbarHelper
import app.cache.AppCache
import app.manga.listener.CommentDetailFocusListener
import app.manga.listener.CommentDetailInputShowRunnable
import kotlinx.android.synthetic.main.activity_comment_detail.*
import org.greenrobot.eventbus.Subscribe

//漫画详情的评论
class MangaCommentDetailActivity : BaseMVPActivity<MangaCommentDetailContract.Presenter>(),
    MangaCommentDetailContract.View, OnRefreshLoadMoreListener {

    /**
     * The presenter is assigned at construction, so it already exists when lifecycle callbacks
     * such as initView and initData call it.
     */
    init {
        presenter = MangaCommentDetailPresenterImpl(this, coroutineContext)
    }

    /**
     * Created on first access from initView; its listener routes reply taps, long presses and like
     * taps back into this activity and the presenter.
     */
    private val commentAdapter by lazy {
        CommentDetailAdapter(this).apply {

            clickListener =
                object : CommentDetailAdapter.CommentClickListener {
                    override fun contentClick(bean: CommentListSubBean) {
                        // A guest tap opens LoginActivity and drops input focus instead of
                        // starting a reply.
                        if (AppCache.userCache.get()?.userInfoBO == null) {
                            if(AppCache.userCache.get()?.userInfoBO == null){
                                startActivity(Intent(this@MangaCommentDetailActivity, LoginActivity::class.java))
                            }
                            editComment.clearFocus()
                            return
                        }
                        // Scrolls to the tapped reply, makes it the reply target and schedules the
                        // input to show.
                        scrollToComment(bean)
                    }

                    override fun userClick(bean: CommentListSubBean) {
                        bean.userId
                    }

                    override fun longClick(bean: CommentListSubBean): Boolean {
                        // Returning false leaves the long press unconsumed and shows no menu for
                        // guests.
                        if (AppCache.userCache.get()?.userInfoBO == null) {
                            return false
                        }
                        menuDialog.bindComment(bean)
                        menuDialog.show(supportFragmentManager, "menuDialog")
                        return true
                    }

                    override fun likeClick(id: String, isLike: Boolean) {
                        // The like request carries the manga id and the reply's id.
                        presenter.sendCommentLike(mangaId, id, isLike)
                    }
                }
        }
    }

    private val mangaBean by lazy {
        // as? yields null when the extra is missing or of another type, and mangaId then falls
        // back to 0.
        intent.getSerializableExtra("manga_bean") as? MangaDetailBean
    }

    internal val commentBean by lazy {
        intent.getSerializableExtra("comment_bean") as? CommentListMainBean  //一级评论数据
    }

    internal val mangaId by lazy {
        mangaBean?.id ?: 0
    }

    /**
     * Falls back to "0" without a comment bean; used both as the thread id for page requests and
     * as the parent id for new replies.
     */
    val commentId by lazy {
        commentBean?.id ?: "0"
    }

    /**
     * Starts from the server total of the last page and is then adjusted locally: +1 per
     * successful send and minus the removed count per deletion, e.g. total 10, delete a reply with
     * 2 children gives 7.
     */
    var commentCount: Int = 0
    /**
     * Null means a new reply is addressed to the top-level comment itself.
     */
    var replyTarget: CommentListSubBean? = null
    /**
     * The second entry also carries a check built from OwnCommentCheck on the bound comment.
     */
    internal val menuDialog by lazy {
        MenuDialog(
            listOf(
                MenuData(
                    2131755426, 2131034391,
                    MangaCommentDetailReplyMenuAction(this)
                ),
                MenuData(
                    2131755133, 2131034391,
                    MangaCommentDetailDeleteMenuAction(this),
                    {
                        OwnCommentCheck(it)
                    }
                )
            )
        )
    }

    /**
     * Posts the delayed input-show runnable from scrollToComment; cleared in onDestroy.
     */
    private val handler = Handler()

    /**
     * Non-cancelable, shown between loadingStart and loadingEnd.
     */
    private val loadingDialog by lazy {
        LoadingDialog(this, cancelable = false)
    }

    override fun getLayoutId(): Int {
        return 2131492896
    }

    override fun getToolbar(): View? {
        return findViewById<Toolbar>(R.id.toolbar)
    }

    override fun getClickViewIds(): List<Int> {
        return listOf(
            2131296377,
            2131296366,
            2131296577,
            2131296983,
            2131296509,
            2131296415
        )
    }

    override fun shouldShowToolbar(): Boolean {
        return true
    }

    override fun initView() {
        ToolbarHelper(this).setRightButtonText(2131755240)
        // The root content view fits system windows and reports keyboard height changes to the
        // callback through the insets listener.
        val insetsCallback = MangaCommentDetailKeyboardChangeCallback(this)
        (findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0).apply {
            fitsSystemWindows = true
            setOnApplyWindowInsetsListener(KeyboardHeightInsetsListener(insetsCallback))
        }
        editComment.addTextChangedListener(MangaCommentDetailInputWatcher(this))
        MangaCommentHelper.initCommentEditText(editComment)
        commentInputCover.isClickable = true
        editComment.onFocusChangeListener = CommentDetailFocusListener(this)
        // Sets the input hint to the top-level author's name.
        setReplyTarget(null)
        editComment.setTextChangedCallback(MangaCommentDetailImeSendAction(this))

        rvComment.layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        rvComment.adapter = commentAdapter

        refresh.apply {
            setEnableLoadMore(true)
            setOnLoadMoreListener(this@MangaCommentDetailActivity)
            setEnableRefresh(true)
            setOnRefreshListener(this@MangaCommentDetailActivity)
            setFooterMaxDragRate(10f)
        }

        btnSend.setClickListener {
            // Blank or whitespace-only input sends nothing.
            if (editComment.text.trim().isEmpty()) return@setClickListener
            // Each recipient field prefers replyTarget and falls back to the top-level comment,
            // while commentId stays the thread parent; with no target, user id, id and name all
            // come from commentBean.
            presenter.sendComment(
                mangaId, mangaBean?.title, editComment.text.toString(),
                commentId,
                replyTarget?.userId ?: commentBean?.userId,
                replyTarget?.id ?: commentBean?.id,
                replyTarget?.name ?: commentBean?.name
            )
        }

        // The header is filled only when a comment bean arrived; otherwise the cover stays until
        // the list loads.
        commentBean?.let { bean ->
            pageCover.hide()

            txtName.text = bean.name
            txtDate.text = MangaCommentHelper.formatTimeAgo(bean.time)
            imgIcon.loadImage(bean.icon, 40.dp, 40.dp)
            txtComment.text = bean.content
            txtLikeCount.text = bean.likeCount.toString()
            // The static like icon is shown and the animation hidden, so the header starts from
            // the bean's liked state.
            updateLikeView(bean.liked, bean)
            animLike.hide()
            imgLike.show()
            likeRoot.setClickListener(onClick = MangaCommentDetailLikeClickListener(this, bean))
        }

        // Same login gate as replies; binds the top-level comment and consumes the press even when
        // commentBean is null.
        commentRoot.setOnLongClickListener {
            if (AppCache.userCache.get()?.userInfoBO == null) {
                return@setOnLongClickListener false
            }
            commentBean?.let {
                menuDialog.bindComment(it)
                menuDialog.show(supportFragmentManager, "menuDialog")
            }
            return@setOnLongClickListener true
        }
    }

    override fun setSubCommentListData(
        data: MangaCommentBean,
        isRefresh: Boolean
    ) {
        pageCover.hide()
        commentCount = data.total ?: 0
        // An empty refresh clears the list, shows a count of 0 and disables loading more.
        if (isRefresh && data.list.isNullOrEmpty()) {
            txtAllCount.text = formatString(2131755239, "0")
            commentAdapter.clear()
            refresh.setNoMoreData()
            return
        }
        txtAllCount.text = formatString(2131755239, (data.total ?: 0).toString())
        // isRefresh is passed on so the adapter can tell a first page from an appended one.
        commentAdapter.addData(data.list ?: emptyList(), isRefresh)

        // Paging stops once loaded items reach the total, e.g. 20 of 25 keeps load-more open, the
        // next page bringing 25 stops it; a null total counts as 0 and stops it at once.
        if (commentAdapter.itemCount >= (data.total ?: 0)) {
            refresh.setNoMoreData()
        } else {
            refresh.finishLoading()
        }
    }

    /**
     * Also reused as the retry action and for event code 256, always reloading from the first
     * page.
     */
    override fun initData() {
        pageCover.showLoading()
        presenter.getSubCommentList(mangaId, commentId, true)
    }

    /**
     * Every error replaces the page with a network-error cover whose tap reruns initData; type and
     * msg are not used.
     */
    override fun showError(type: Int, msg: String) {
        pageCover.showNetError(click = {
            initData()
        })
    }

    override fun setCommentLikeFailed(id: String, isLike: Boolean) {

    }

    override fun loadingStart() {
        loadingDialog.show()
    }

    override fun loadingEnd() {
        loadingDialog.hide()
    }

    /**
     * Requests the next page (isRefresh false).
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        presenter.getSubCommentList(mangaId, commentId, false)
    }

    /**
     * Requests the first page again, replacing the list.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        presenter.getSubCommentList(mangaId, commentId, true)
    }

    override fun onResume() {
        super.onResume()
    }

    @Subscribe
    fun onEvent(event: EventMessage) {
        when (event.code) {
            297 -> {
                // Code 297 carries a map; it is ignored unless both mangaId and id match this
                // page, and a missing isLike counts as false.
                val p = EventMessage.parseMap(event.data)
                val mid = p["mangaId"] as? Int ?: return
                if (mid != mangaId) return
                val cid = p["id"] as? String ?: return
                if (cid != commentId) return
                val state = p["isLike"] as? Boolean ?: false
                commentBean?.let {
                    // Only a change of state is applied, so a repeated event cannot count a like
                    // twice.
                    if (it.liked != state) {
                        updateLike(state, it)
                    }
                }
            }
            256 -> {
                initData()
            }
            304 -> {
                // Code 304 carries the deleted comment's id; deleting the top-level comment closes
                // the page.
                val cid = event.data as? String ?: return
                if (commentId == cid) {
                    finish()
                    return
                }
                //删除二级评论
                val needRemovedList = commentAdapter.mList.filter {
                    it.id == cid || it.parentId == cid
                }
                needRemovedList.forEach {
                    // Each position is looked up again after earlier removals, because removing
                    // shifts later indices.
                    val deletePosition = commentAdapter.mList.indexOf(it)
                    commentAdapter.mList.removeAt(deletePosition)
                    commentAdapter.notifyItemRemoved(deletePosition)
                }
                commentCount -= needRemovedList.size
                // The header total drops by the number removed.
                txtAllCount.text = formatString(2131755239, commentCount.toString())
            }
        }
    }

    /**
     * The count moves only when the state changes, e.g. 5 unliked with state true gives 6 liked;
     * the view is refreshed either way.
     */
    internal fun updateLike(state: Boolean, bean: CommentListMainBean) {
        if (bean.liked != state) {
            val startCount = bean.likeCount
            bean.likeCount = if (state) startCount + 1 else startCount - 1
            bean.liked = state
        }
        updateLikeView(state, bean)
    }

    /**
     * Color and icon follow the state, while the number always comes from the bean.
     */
    private fun updateLikeView(state: Boolean, bean: CommentListMainBean) {
        txtLikeCount.setTextColor(
            resources.getColor(
                if (state) 2131034390 else 2131034396
            )
        )
        if (state) {
            imgLike.setImageResource(2131165421)
        } else {
            imgLike.setImageResource(2131165420)
        }
        txtLikeCount.text = bean.likeCount.toString()
    }

    override fun handleCommentSuccess(data: MangaCommentListBean) {
        editComment.setText("")
        editComment.clearFocus()
        hideInput(editComment)
        // The new reply is appended only when the whole thread is loaded; with 20 of 30 loaded, it
        // is left for later paging and only the count rises to 31.
        if (commentAdapter.itemCount >= commentCount) {
            // The saved layout state is restored after the insert so the list does not jump.
            val store = if (rvComment.isScrollable()) rvComment.layoutManager?.onSaveInstanceState() else null
            commentAdapter.mList.add(MangaCommentHelper.toSubBean(null, data))
            commentAdapter.notifyItemInserted(commentAdapter.mList.size - 1)
            if (rvComment.isScrollable()) rvComment.layoutManager?.onRestoreInstanceState(store)
        }

        commentCount++
        txtAllCount.text = formatString(2131755239, commentCount.toString())
    }

    override fun onDestroy() {
        // Drops any pending input-show runnable so it cannot touch views after destroy.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back first cancels editing and discards the draft; only a second press leaves.
        if (editComment.isFocused) {
            editComment.setText("")
            editComment.clearFocus()
        } else {
            super.onBackPressed()
        }
    }

    internal fun setReplyTarget(commentData: CommentListSubBean?) {
        replyTarget = commentData
        // Uses the target's name, else the top-level author's, else an empty string.
        val name = if (commentData != null) commentData.name ?: "" else commentBean?.name ?: ""
        txtHint.text = formatString(2131755243, name)
    }

    internal fun scrollToComment(
        bean: CommentListBean,
        delay: Long = 200
    ) {
        // Only a reply scrolls, collapses the app bar and becomes the target; any bean still
        // schedules the input to show after the delay, 200 ms by default.
        if (bean is CommentListSubBean) {
            val position = commentAdapter.mList.indexOf(bean)
            rvComment.scrollToItem(
                position
            )
            //折叠title
            appBarLayout.setExpanded(false, true)
            setReplyTarget(bean)
        }
        handler.postDelayed(CommentDetailInputShowRunnable(this), delay)
    }


}
