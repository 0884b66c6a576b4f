/*
 * Presents a comment thread: it loads pages of replies under a comment, posts replies, deletes
 * comments and toggles likes, passing results to the view and posting them as app events. Listing,
 * sending and deleting share pendingJob, so starting any of them cancels whichever of the three is
 * still running. Likes use their own likeJob, so a like never cancels those calls and they never
 * cancel a like. The page counter is shared state between successive list loads.
 */
package com.garrero.app.partManga.mvp.presenter

import com.lib.libcommon.event.EventMessage
import app.base.BasePresenter
import com.lib.libcommon.network.request.CallRequest
import app.cache.AppCache
import model.manga.MangaRepository
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.bean.ReqBean
import com.garrero.app.R
import com.garrero.app.partManga.api.MangaApiService
import com.garrero.app.partManga.bean.CommentLikeReqBean
import com.garrero.app.partManga.bean.CommentSubListReqBean
import com.garrero.app.partManga.bean.MangaCommentReqBean
import com.garrero.app.partManga.mvp.contract.MangaCommentDetailContract
import com.garrero.app.util.ReqUtil
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MangaCommentDetailPresenterImpl(val view: MangaCommentDetailContract.View,
                                      parentCoroutineContext: CoroutineContext)
    : BasePresenter(view, parentCoroutineContext), MangaCommentDetailContract.Presenter {

    /**
     * Next page to request, starting at 1; it is reset on refresh and advanced only after a
     * successful load.
     */
    private var page = 1

    private val model by lazy {
        MangaRepository()
    }

    override fun getSubCommentList(mangaId: Int, commentId: String, refresh: Boolean) {
        pendingJob?.cancel()
        pendingJob = launch {
            if (refresh) {
                page = 1
            }
            val m: ReqBean = CommentSubListReqBean(commentId, pageSize = 15, pageNo = page)
            val res = ReqUtil.request(CallRequest(MangaApiService.getService().getSubCommentList(m.toRequestBody())),
                    view, showLoading = false)
            res?.let {
                // Advancing only on a non-null result means a failed load retries the same page.
                // For example, a refresh requests page 1, sets page to 2 on success, and the next
                // non-refresh call requests page 2.
                page++
                view.setSubCommentListData(it, refresh)
            }
        }
    }

    override fun sendComment(mangaId: Int?, mangaTitle: String?, content: String, rootCommentId: String?,
                             toUserId: Int?, toCommentId: String?, toUserNickName: String?) {
        pendingJob?.cancel()
        pendingJob = launch {
            // A missing manga id becomes 0 and a missing title becomes an empty string. The
            // nickname comes from the cached user, or is empty when none is cached.
            val m = MangaCommentReqBean(content,
                    workId = mangaId ?: 0,
                    userNiceName = AppCache.userCache.get()?.userInfoBO?.nickName ?: "",
                    workName = mangaTitle ?: "",
                    type = 1,
                    backUserId = toUserId,
                    backUserNickName = toUserNickName,
                    rootParentId = rootCommentId,
                    parentId = toCommentId)
            val res = ReqUtil.request(model.sendComment(m), view, onError = {
                it.message?.let { msg -> ToastUtil.show(msg) }
                true
            }, showLoading = true)
            res?.let {
                view.handleCommentSuccess(it)
                // After the view is updated, the new comment is posted as an event.
                EventMessage.post(EventMessage(305, it))
                ToastUtil.show(R.string.comment_success)
            }
        }
    }

    override fun sendDeleteComment(mangaId: Int, commentId: String) {
        pendingJob?.cancel()
        pendingJob = launch {
            val res = ReqUtil.request(model.deleteComment(commentId), view, showLoading = true)
            res?.let {
                // The deleted comment's id is posted as an event so other listeners can drop it.
                EventMessage.post(EventMessage(304, commentId))
                ToastUtil.show(R.string.delete_success)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // likeJob is separate from pendingJob, so it is cancelled here as well.
        likeJob?.cancel()
        likeJob = null
    }

    private var likeJob: Job? = null
    override fun sendCommentLike(mangaId: Int, commentId: String, isLike: Boolean) {
        likeJob?.cancel()
        likeJob = launch {
            // the request runs as a child of this coroutine and replaces likeJob
            likeJob = launch {
                val m = CommentLikeReqBean(workId = mangaId, id = commentId).setLike(isLike)
                ReqUtil.request(model.likeComment(m), view, onError = { true }, showLoading = false)
                // Posted once the request call returns, without checking its result.
                EventMessage.post(EventMessage(297, mapOf("mangaId" to mangaId, "id" to commentId, "isLike" to isLike)))
            }
        }
    }
}
