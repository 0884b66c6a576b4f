/*
 * Repeats the comment contract for the replies under one comment. getSubCommentList takes the
 * parent commentId as well as the manga id. sendComment has no isSub flag, so handleCommentSuccess
 * receives only the new comment bean.
 */
package com.garrero.app.partManga.mvp.contract

import com.lib.libcommon.base.BaseContract
import com.garrero.app.partManga.bean.MangaCommentBean
import com.garrero.app.partManga.bean.MangaCommentListBean

interface MangaCommentDetailContract: BaseContract {

    interface View: BaseContract.View<Presenter> {

        fun setSubCommentListData(pageBean: MangaCommentBean, isRefresh: Boolean)
        fun setCommentLikeFailed(commentId: String, isLike: Boolean)
        fun handleCommentSuccess(bean: MangaCommentListBean)
    }

    interface Presenter: BaseContract.Presenter {

        fun getSubCommentList(mangaId: Int, commentId: String, isRefresh: Boolean)
        fun sendCommentLike(mangaId: Int, commentId: String, isLike: Boolean)
        fun sendDeleteComment(mangaId: Int, commentId: String)

        /**
         * Every target field, including the manga id and title, may be null; only commentContent
         * is required.
         */
        fun sendComment(mangaId: Int?, mangaTitle: String?, commentContent: String, rootCommentId: String?,
            toUserId: Int?, toCommentId: String?, toUserNickName: String?)
    }

}
