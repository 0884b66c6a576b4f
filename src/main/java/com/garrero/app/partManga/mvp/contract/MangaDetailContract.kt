/*
 * Contract for the manga detail screen: a single getMangaData request is answered by setMangaData
 * with the detail, chapter and comment beans together, or by mangaOffShelf, whose detail bean may
 * be null.
 */
package com.garrero.app.partManga.mvp.contract

import com.lib.libcommon.base.BaseContract
import com.garrero.app.partManga.bean.MangaChapterBean
import com.garrero.app.partManga.bean.MangaCommentBean
import com.garrero.app.partManga.bean.MangaDetailBean

interface MangaDetailContract: BaseContract {

    interface View: BaseContract.View<Presenter> {

        fun setMangaData(pageBean: MangaDetailBean, chapterBean: MangaChapterBean, commentBean: MangaCommentBean)
        fun mangaOffShelf(pageBean: MangaDetailBean?)

        fun setCommentLikeFailed(commentId: String, isLike: Boolean)

    }

    interface Presenter: BaseContract.Presenter {

        fun getMangaData(id: Int)
        /**
         * Unlike the reader contract's favFailed, this View has no callback for the outcome of
         * sendFav.
         */
        fun sendFav(id: Int, isFav: Boolean)
        fun sendCommentLike(mangaId: Int, commentId: String, isLike: Boolean)
    }

}
