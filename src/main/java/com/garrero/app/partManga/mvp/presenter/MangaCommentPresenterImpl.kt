/*
 * Loads a manga's comments page by page, and posts, deletes and likes comments, each as a
 * coroutine launched from this presenter. Listing, sending and deleting share `pendingJob`, so
 * starting any one of them cancels whichever of those three is still running. Likes use their own
 * `likeJob`. Results go back to the view, and successful posts and deletes, plus every like
 * attempt, are also posted on `EventMessage.bus` so other screens can update.
 */
package com.garrero.app.partManga.mvp.presenter

import com.lib.libcommon.event.EventMessage
import app.base.BasePresenter
import app.cache.AppCache
import model.manga.MangaRepository
import com.lib.framework.utils.ToastUtil
import com.garrero.app.R
import com.garrero.app.partManga.bean.CommentLikeReqBean
import com.garrero.app.partManga.bean.CommentListReqBean
import com.garrero.app.partManga.bean.MangaCommentReqBean
import com.garrero.app.partManga.mvp.contract.MangaCommentContract
import com.garrero.app.util.ReqUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class MangaCommentPresenterImpl(private val view: MangaCommentContract.View, parentCoroutineContext: CoroutineContext) :
    BasePresenter(view, parentCoroutineContext), MangaCommentContract.Presenter {

    private val model by lazy { MangaRepository() }
    /**
     * The next page to request. It resets to 1 on refresh and goes up only when a load returns a
     * response, so a failed load asks for the same page again. For example, after pages 1 and 2
     * load, `page` is 3.
     */
    private var page = 1
    private var likeJob: Job? = null

    override fun getCommentList(mangaId: Int, refresh: Boolean) {
        // Because the job is shared, this also cancels a send or delete that is still in flight.
        pendingJob?.cancel()
        pendingJob = launch {
            if (refresh) {
                page = 1
            }
            // Every request uses a fixed page size of 15.
            val response = ReqUtil.execute(model.getComments(CommentListReqBean(mangaId, 15, page)), view, showLoading = false)
            if (response != null) {
                page++
                view.setCommentData(response, refresh)
            }
        }
    }

    override fun sendComment(
        mangaId: Int?,
        mangaTitle: String?,
        commentContent: String,
        isSub: Boolean,
        rootCommentId: String?,
        toUserId: Int?,
        toCommentId: String?,
        toUserNickName: String?
    ) {
        pendingJob?.cancel()
        pendingJob = launch {
            val user = AppCache.userCache.get()
            // A missing `mangaId` becomes 0, a missing nickname or title becomes an empty string,
            // and `isSub` is sent as 1 or 0.
            val params =
                MangaCommentReqBean(
                    commentContent,
                    mangaId ?: 0,
                    user?.userInfoBO?.nickName ?: "",
                    mangaTitle ?: "",
                    if (isSub) 1 else 0,
                    toUserId,
                    toUserNickName,
                    rootCommentId,
                    toCommentId
                )
            // The lambda shows the server's message as a toast when there is one.
            val response = ReqUtil.execute(model.sendComment(params), view, { resp ->
                resp.message?.let { ToastUtil.show(it) }
                true
            }, true)
            if (response != null) {
                view.handleCommentSuccess(isSub, response)
                // notify other screens that a comment was posted
                EventMessage.bus.post(EventMessage(305, response))
                ToastUtil.showRes(R.string.submit_comment_tip)
            }
        }
    }

    override fun sendDeleteComment(mangaId: Int, id: String) {
        pendingJob?.cancel()
        pendingJob = launch {
            val response = ReqUtil.execute(model.deleteComment(id), view, showLoading = true)
            if (response != null) {
                // notify other screens that a comment was deleted
                EventMessage.bus.post(EventMessage(304, id))
                ToastUtil.showRes(R.string.delete_success)
            }
        }
    }

    override fun sendCommentLike(mangaId: Int, id: String, isLike: Boolean) {
        likeJob?.cancel()
        likeJob = launch {
            // `likeJob` is reassigned to this inner coroutine, so the next like or `onDestroy`
            // cancels that inner coroutine.
            likeJob = launch {
                ReqUtil.execute(
                    model.likeComment(
                        CommentLikeReqBean(
                            mangaId,
                            id
                        ).setLike(isLike)
                    ), view, { resp -> true }, false
                )
                // the like state is broadcast whether or not the request succeeded
                EventMessage.bus.post(
                    EventMessage(
                        297,
                        mapOf("mangaId" to mangaId, "id" to id, "isLike" to isLike)
                    )
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // `likeJob` is separate from `pendingJob`, so it is cancelled here after the base cleanup.
        likeJob?.cancel()
        likeJob = null
    }
}
