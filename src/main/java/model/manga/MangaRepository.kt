/*
 * Builds the manga network requests: reader data, the chapter list, favourites, comments, chapter
 * payment and wallet balance. Each method takes a call from MangaApiService.getService(),
 * serialising any request bean with toRequestBody, and wraps it in CallRequest as a
 * Model.ModelRequest. Only getMangaReader and setFavorite read local state: the cached user and
 * the reading history. One shared instance is exposed through the companion.
 */
package model.manga

import app.cache.AppCache
import com.lib.libcommon.network.request.CallRequest
import com.lhxia.kotmvp.core.Model
import com.lib.libcommon.network.request.ResponseWrapper
import com.garrero.app.partGeneral.bean.ListReqBean
import com.garrero.app.partGeneral.bean.WalletBalance
import com.garrero.app.partManga.api.MangaApiService
import com.garrero.app.partManga.bean.CommentDelReqBean
import com.garrero.app.partManga.bean.CommentLikeReqBean
import com.garrero.app.partManga.bean.CommentListReqBean
import com.garrero.app.partManga.bean.MangaChapterBean
import com.garrero.app.partManga.bean.MangaChapterReqBean
import com.garrero.app.partManga.bean.MangaCommentBean
import com.garrero.app.partManga.bean.MangaCommentListBean
import com.garrero.app.partManga.bean.MangaCommentReqBean
import com.garrero.app.partManga.bean.MangaReaderBean
import com.garrero.app.utilData.HistoryUtil
import com.lib.libcommon.util.formatTime
class MangaRepository : Model {

    fun getMangaReader(mangaId: Int, chapterId: Int)
            : Model.ModelRequest<ResponseWrapper<MangaReaderBean>> {




        // A cached user with a non-null userInfoBO selects the logged-in reader endpoint. With no
        // user, or no user info, the anonymous endpoint is used.
        val call = if (AppCache.userCache.getUser()?.userInfoBO != null)
            MangaApiService.getService().getMangaReaderDataLogin(mangaId,chapterId)
        else
            MangaApiService.getService().getMangaReaderData(mangaId,chapterId)

        return CallRequest(call)
    }

    fun getMangaChapters(mangaId: Int)
            : Model.ModelRequest<ResponseWrapper<MangaChapterBean>> {

        // run makes the list bean its receiver and returns the service call, so body holds a call,
        // not a bean. Page 1 with size Int.MAX_VALUE asks for every chapter in one page.
        val body = ListReqBean<MangaChapterReqBean>().run {
            pageNo = 1
            pageSize = Int.MAX_VALUE
            param = MangaChapterReqBean(mangaId, true)
            MangaApiService.getService().getMangaChapter(toRequestBody())
        }

        return CallRequest(body)
    }

    fun setFavorite(mangaId: Int, on: Boolean)
            : Model.ModelRequest<ResponseWrapper<String>> {


        val call = if (on) {

            // Favouriting sends the last viewed chapter id and number and the formatted read time
            // from history. With no history entry for this manga, all three are null.
            MangaApiService.getService().setFav(
                mangaId,
                HistoryUtil.instance.findHistoryBean(mangaId)?.viewPostId,
                HistoryUtil.instance.findHistoryBean(mangaId)?.viewPostNum,
                HistoryUtil.instance.findHistoryBean(mangaId)?.let {
                    formatTime(it.readTime)
                }
            )
        } else {

            // Unfavouriting needs only the manga id.
            MangaApiService.getService().setUnfav(mangaId)
        }

        return CallRequest(call)
    }

    fun likeComment(bean: CommentLikeReqBean)
            : Model.ModelRequest<ResponseWrapper<String>> {

        val call = MangaApiService.getService()
            .sendLikeComment(bean.toRequestBody())
        return CallRequest(call)
    }

    fun getComments(bean: CommentListReqBean)
            : Model.ModelRequest<ResponseWrapper<MangaCommentBean>> {

        val call = MangaApiService.getService()
            .getCommentList(bean.toRequestBody())
        return CallRequest(call)
    }

    fun sendComment(bean: MangaCommentReqBean)
            : Model.ModelRequest<ResponseWrapper<MangaCommentListBean>> {

        val call = MangaApiService.getService().sendComment(bean.toRequestBody())
        return CallRequest(call)
    }

    fun deleteComment(id: String)
            : Model.ModelRequest<ResponseWrapper<String>> {

        // Only the comment id is sent, wrapped in a CommentDelReqBean.
        val call = MangaApiService.getService().sendDelComment(
            CommentDelReqBean(id).toRequestBody()
        )
        return CallRequest(call)
    }

    /**
     * price is passed on as given, and the last two arguments are always 0.
     */
    fun payChapter(chapterId: Int, mangaId: Int, price: String, payType: Int)
            : Model.ModelRequest<ResponseWrapper<Boolean>> =
        CallRequest(MangaApiService.getService().payChapter(chapterId, mangaId, price, payType, 0, 0))

    fun getBalance(): Model.ModelRequest<ResponseWrapper<WalletBalance>> =
        CallRequest(MangaApiService.getService().getBalance())

    companion object {
        // Created on first access; Kotlin's default lazy synchronises that first creation.
        val instance by lazy { MangaRepository() }
    }
}
