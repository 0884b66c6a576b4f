/*
 * Contract for the chapter reader. The Presenter exposes the chapter list and current chapter
 * through synchronous lookups, and runs the load, pay and favourite requests. The View gets
 * results through callbacks: setBaseReaderData and loadFailed both carry a chapter and
 * currentType, and the previous and next loads pair with toPrevPage and toNextPage or their failed
 * counterparts.
 */
package com.garrero.app.partManga.mvp.contract

import com.lib.libcommon.base.BaseContract
import com.garrero.app.partManga.bean.MangaChapterBean
import com.garrero.app.partManga.bean.MangaChapterListBean
import com.garrero.app.partManga.bean.MangaDetailBean
import com.garrero.app.partManga.bean.MangaReaderBean
import kotlin.Pair

interface MangaReaderContract: BaseContract {

    interface View: BaseContract.View<Presenter> {

        fun setMangaData(pageBean: MangaDetailBean, chapterBean: MangaChapterBean, nowChapterId:Int)
        fun mangaOffShelf(pageBean: MangaDetailBean?)
        fun chapterOffShelf()

        fun setChapterNow(nowChapterId: Int)

        fun loadFailed(chapter: Int, currentType: Int)
        fun toPrevPage()
        fun loadPrevFailed()
        fun toNextPage()
        fun loadNextFailed()
        fun favFailed(isFav: Boolean)

        fun setBaseReaderData(bean: MangaReaderBean, chapter: Int, currentType: Int)
        /**
         * Returns the paid flag together with the chapter number and its bean.
         */
        fun checkPaidResult(isPaid: Boolean, chapter: Int, bean: MangaChapterBean)
    }

    interface Presenter: BaseContract.Presenter {

        fun getChapterBean(id: Int): MangaChapterListBean?
        val chapterIdNow: Int
        /**
         * This is nullable while chapterIdNow is not, so an implementation may report no position
         * in the list.
         */
        val chapterIndexNow: Int?
        val chapterList: List<MangaChapterListBean>?

        fun setChapterNow(id: Int)

        fun getChapterStatAround(chapter: Int):Pair<Boolean, Boolean>?

        fun getMangaData(mangaId: Int, nowChapter: Int)
        fun sendFav(mangaId: Int, isFav: Boolean)

        fun payChapter(chapterId: Int, price: String, loadType: Int, payType: Int)

        fun loadReaderPrev(mangaId: Int, prevChapter: Int?)
        fun loadReaderNext(mangaId: Int, nextChapter: Int?)
        /**
         * Passing null leaves the chapter choice to the implementation; for example,
         * loadPrevChapter(7) calls loadReaderPrev(7, null).
         */
        fun loadPrevChapter(mangaId: Int) = loadReaderPrev(mangaId, null)
        fun loadNextChapter(mangaId: Int) = loadReaderNext(mangaId, null)

        fun loadReaderRefresh(mangaId: Int, nowChapter: Int)

        fun checkChapterPaid(mangaId: Int, chapter: Int)

    }

}
