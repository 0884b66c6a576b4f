/*
 * Defines the MVP contract for a manga's comment list: the Presenter takes paging, like, delete
 * and send requests keyed by manga id, and the View receives comment pages, like failures and sent
 * comments, with isRefresh passed from getCommentList to setCommentData.
 */
package com.garrero.app.partManga.mvp.contract

import com.lib.libcommon.base.BaseContract
import com.garrero.app.partManga.bean.MangaCommentBean
import com.garrero.app.partManga.bean.MangaCommentListBean

interface MangaCommentContract: BaseContract {

    interface View: BaseContract.View<Presenter> {

        fun setCommentData(pageBean: MangaCommentBean, isRefresh: Boolean)
        /**
         * Only a failed like is reported back, with its comment id and intended state; this View
         * has no callback for a successful like or delete.
         */
        fun setCommentLikeFailed(commentId: String, isLike: Boolean)
        fun handleCommentSuccess(isSub: Boolean, bean: MangaCommentListBean)

    }

    interface Presenter: BaseContract.Presenter {

        fun getCommentList(mangaId: Int, isRefresh: Boolean)
        fun sendCommentLike(mangaId: Int, commentId: String, isLike: Boolean)
        fun sendDeleteComment(mangaId: Int, commentId: String)

        /**
         * The reply target fields are nullable; only commentContent and isSub are required.
         */
        fun sendComment(mangaId: Int?, mangaTitle: String?, commentContent: String, isSub: Boolean,
            rootCommentId: String?, toUserId: Int?, toCommentId: String?, toUserNickName: String?)
    }

}
