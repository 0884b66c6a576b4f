/*
 * Presenter for the manga detail screen: it loads the detail, chapter list and comments in one
 * sequence, and sends favorite and comment-like requests. Each action runs in a coroutine launched
 * on the presenter's scope. A new call cancels the earlier job of the same kind, and onDestroy
 * cancels the favorite and like jobs. Favorite and like outcomes go out as EventMessage
 * broadcasts, not as view callbacks.
 */
package com.garrero.app.partManga.mvp.presenter

import app.base.BasePresenter
import com.lib.libcommon.network.request.CallRequest
import com.lib.libcommon.event.EventMessage
import com.lib.framework.utils.ToastUtil
import com.garrero.app.R
import com.garrero.app.partManga.api.MangaApiService
import com.garrero.app.partManga.bean.CommentLikeReqBean
import com.garrero.app.partManga.bean.CommentListReqBean
import com.garrero.app.partManga.bean.MangaChapterBean
import com.garrero.app.partManga.bean.MangaCommentBean
import com.garrero.app.partManga.bean.MangaDetailBean
import com.garrero.app.partManga.mvp.contract.MangaDetailContract
import com.garrero.app.util.MultiReqUtil
import com.garrero.app.util.ReqUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import model.manga.MangaRepository
import kotlin.coroutines.CoroutineContext

/**
 * 漫画详情
 */
class MangaDetailPresenterImpl(
    val view: MangaDetailContract.View,
    parentCoroutineContext: CoroutineContext
) : BasePresenter(view, parentCoroutineContext), MangaDetailContract.Presenter {

    private val model: MangaRepository by lazy { MangaRepository() }
    private var favJob: Job? = null
    private var likeJob: Job? = null

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops a pending favorite or like from showing toasts or sending events
        // after the screen is gone.
        favJob?.cancel()
        favJob = null
        likeJob?.cancel()
        likeJob = null
    }

    override fun getMangaData(id: Int) {
        // Cancelling the earlier load means that if this is called twice, the second call's launch
        // replaces the first in pendingJob.
        pendingJob?.cancel()
        pendingJob = launch {
            //【漫画详情】【目录】【评论】
            val multiReq = MultiReqUtil(view, { resp ->
                if (resp.code == 1003003001) {
                    // Code 1003003001 makes the view show the off-shelf state with no detail, and
                    // the listener returns true; every other code returns false.
                    view.mangaOffShelf(null)
                    return@MultiReqUtil true
                }
                return@MultiReqUtil false
            })

            var detailData: MangaDetailBean? = null
            detailData =
                    multiReq.request(CallRequest(MangaApiService.getService().getMangaDetail(id)),
                        multiReq.errorListener)
            // If the detail is off shelf, chapters and comments are never requested, and the
            // helper is released before the view is told.
            if (detailData?.shelfStatus == MangaDetailBean.OFF_SHELF) {
                multiReq.release()
                view.mangaOffShelf(detailData)
                return@launch
            }
            // Chapters and then comments are requested only after the detail has come back.
            val chapterData: MangaChapterBean? =
                    multiReq.request(model.getMangaChapters(id))
            val commentData: MangaCommentBean? =
                    multiReq.request(model.getComments(CommentListReqBean(id, 3, 1)))
            multiReq.release()

            // If any result is null, for example detail and comments arrive but chapters fail,
            // setMangaData is not called.
            if (detailData != null && chapterData != null && commentData != null) {
                view.setMangaData(detailData, chapterData, commentData)
            }
        }
    }

    override fun sendFav(id: Int, isFav: Boolean) {
        favJob?.cancel()
        favJob = launch {
            ReqUtil.request(model.setFavorite(id, isFav), view, { resp ->
                if (resp.code == 1003003016) {
                    if (isFav) ToastUtil.show(R.string.fav_success)
                    val message = EventMessage(
                        274,
                        mapOf(
                            "id" to id.toString(),
                            "isFav" to isFav.toString()
                        )
                    )
                    EventMessage.send(message)
                } else {
                    // Any other code shows fav_cancel, whether or not isFav is true.
                    ToastUtil.show(R.string.fav_cancel)
                }
                return@request true
            }, false)?.let {
                if (isFav) ToastUtil.show(R.string.fav_success)
                val message = EventMessage(
                    274,
                    mapOf(
                        "id" to id.toString(),
                        "isFav" to isFav.toString()
                    )
                )
                EventMessage.send(message)
            }
        }
    }

    override fun sendCommentLike(mangaId: Int, id: String, isLike: Boolean) {
        likeJob?.cancel()
        likeJob = launch {
            ReqUtil.request(
                model.likeComment(
                    CommentLikeReqBean(
                        mangaId,
                        id
                    ).setLike(isLike)
                ), view, { true }, false
            )
            // Event 297 is sent whatever the like request returned, and it carries raw Int, String
            // and Boolean values.
            val message = EventMessage(297,
                mapOf("mangaId" to mangaId, "id" to id, "isLike" to isLike))
            EventMessage.send(message)
        }
    }

}
