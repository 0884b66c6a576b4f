/*
 * Drives the manga reader screen. It loads a manga's detail, its chapter list and one chapter's
 * reader content, then hands them to the view. It moves between chapters, handles buying a chapter
 * and sends favorite changes. `getMangaData` is the entry point that fills `mangaDetail` and
 * `chapterList`; the next, previous and refresh loaders and `onWalletPaid` depend on those fields.
 * Chapter loads share one `pendingJob`, so a new load cancels the one still running. Favorite
 * requests run on their own `favJob`.
 */
package com.garrero.app.partManga.mvp.presenter

import com.lib.libcommon.network.request.ResponseWrapper
import com.garrero.app.partGeneral.bean.WalletBalance
import com.garrero.app.partManga.api.MangaApiService
import com.garrero.app.partManga.bean.MangaChapterListBean
import com.garrero.app.partManga.bean.MangaDetailBean
import com.garrero.app.partManga.bean.MangaReaderBean
import com.garrero.app.partManga.mvp.contract.MangaReaderContract
import com.garrero.app.util.MultiReqUtil
import com.garrero.app.util.ReqUtil
import com.garrero.app.utilData.HistoryUtil
import com.garrero.app.utilData.StatisticsUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.cache.AppCache
import model.manga.MangaRepository
import com.lib.libcommon.event.EventMessage
import com.lib.libcommon.network.request.CallRequest
import app.base.BasePresenter
import kotlin.coroutines.CoroutineContext

class MangaReaderPresenterImpl(val view: MangaReaderContract.View, parentCoroutineContext: CoroutineContext) : BasePresenter(view, parentCoroutineContext), MangaReaderContract.Presenter {


    internal val model by lazy { MangaRepository.instance }
    /**
     * Stays -1 until a chapter is opened or loaded. Only this class changes it.
     */
    override var chapterIdNow = -1
        private set
    /**
     * Returns null when the chapter list isn't loaded yet or when the current id isn't in it;
     * otherwise it returns the position found by a linear search.
     */
    override val chapterIndexNow: Int?
        get() {
            chapterList?.run {
                val data = find { it.id == chapterIdNow } ?: return null
                return indexOf(data)
            }
            return null
        }
    override var chapterList: List<MangaChapterListBean>? = null
    var mangaId: Int = -1
    /**
     * Keyed by chapter id. Only content whose `needToPay()` is false goes in, so a locked chapter
     * is always fetched again, for example after it is bought.
     */
    private val readerCache = HashMap<Int, MangaReaderBean>()
    var mangaDetail: MangaDetailBean? = null
    /**
     * Starts from the detail's `collectionFlag` and is changed by `sendFav`. `onDestroy` reads it
     * to decide which events to post.
     */
    var isFav = false
    /**
     * Kept apart from `pendingJob`, so loading a chapter doesn't cancel a favorite request that is
     * still running.
     */
    private var favJob: Job? = null
    // payType of an automatic purchase; the pay sheet only offers coins (0) and points (1)
    internal val lastRequestId = -1
    /**
     * Returning true marks the error as handled here. Returning false leaves the error to the
     * caller's own handling.
     */
    private val errorListener: (ResponseWrapper<*>) -> Boolean = { wrapper ->
        when (wrapper.code) {
            1003003001 -> {
                // 漫画不存在或已下架
                view.mangaOffShelf(null)
                true
            }
            1003004001 -> {
                // 章节不存在
                view.chapterOffShelf()
                true
            }
            else -> false
        }
    }

    override fun getChapterBean(id: Int): MangaChapterListBean? = chapterList?.find { it.id == id }

    /**
     * Returns (has previous, has next). For example, in a list of 3 chapters, the chapter at index
     * 0 gives (false, true). Returns null if the id isn't in the list.
     */
    override fun getChapterStatAround(id: Int): Pair<Boolean, Boolean>? {
        chapterList?.run {
            val bean = find { it.id == id } ?: return null
            val idx = indexOf(bean)
            return Pair(idx > 0, idx < size - 1)
        }
        return null
    }

    /**
     * Replaces `chapterList` with a fresh copy from the server. A chapter missing from that list
     * counts as unpaid. The helper is released on both the success path and the null path.
     */
    override fun checkChapterPaid(mangaId: Int, chapterId: Int) {
        pendingJob?.cancel()
        val multiReqUtil = MultiReqUtil(view, errorListener)
        pendingJob = launch {
            multiReqUtil.request(model.getMangaChapters(mangaId))?.run {
                multiReqUtil.release()
                chapterList = records

                val paid = chapterList?.find { it.id == chapterId }?.isChapterPaid ?: false
                view.checkPaidResult(paid, chapterId, this)
            } ?: multiReqUtil.release()
        }
    }

    override fun getMangaData(mangaId: Int, chapterId: Int) {
        // This is set before the coroutine runs. So `setChapterNow(chapterId)` below returns
        // early, and history is then written directly after it.
        chapterIdNow = chapterId
        this.mangaId = mangaId
        pendingJob?.cancel()
        pendingJob = launch {
            val multiReqUtil = MultiReqUtil(view, errorListener)
            val detail = multiReqUtil.request(CallRequest(MangaApiService.getService().getMangaDetail(mangaId)), multiReqUtil.errorListener)

            // *************************************************************** 检测漫画是否下架 *****************************************************************
            if (detail?.shelfStatus == MangaDetailBean.OFF_SHELF) {
                multiReqUtil.release()
                view.mangaOffShelf(detail)
                return@launch
            }

            val chapters = multiReqUtil.request(model.getMangaChapters(mangaId))
            // A cached chapter skips the network request.
            val reader = if (readerCache[chapterId] != null) readerCache[chapterId] else multiReqUtil.request(model.getMangaReader(mangaId, chapterId))
            multiReqUtil.release()
            // All three results are needed. If any request failed, no state changes and the view
            // gets nothing.
            if (detail != null && chapters != null && reader != null) {
                mangaDetail = detail
                chapterList = chapters.records
                isFav = detail.collectionFlag ?: false

                // *************************************************************** 本地历史记录 *****************************************************************
                view.setMangaData(detail, chapters, chapterId)
                // Load type 0 means the chapter replaces the current one and isn't added before or
                // after it.
                view.setBaseReaderData(reader, chapterId, 0)
                if (!reader.needToPay()) readerCache[chapterId] = reader
                setChapterNow(chapterId)
                // Falls back to the chapter id as text when the chapter has no serial number.
                HistoryUtil.instance.addHistory(detail, chapterId, chapterList?.find { it.id == chapterId }?.serialNum ?: chapterId.toString())

                // *************************************************************** 阅读统计 *****************************************************************
                mangaDetail?.run {
                    StatisticsUtil.instance.recordStatistics(this, chapterId)
                }
            }
        }
    }

    /**
     * Uses the given chapter id, or else the chapter after the current one. With 5 chapters and
     * the current one at index 3, 3 <= 3 picks index 4. At index 4 nothing is loaded. The `return`
     * inside `run` exits the whole method.
     */
    override fun loadReaderNext(mangaId: Int, chapterId: Int?) {
        val cid = chapterId ?: chapterList?.run {
            val bean = getChapterBean(chapterIdNow) ?: return
            val idx = indexOf(bean)
            if (idx <= size - 2) get(idx + 1).id else null
        } ?: return
        this.mangaId = mangaId
        pendingJob?.cancel()
        pendingJob = launch {
            // The lambda always returns true. Errors that `errorListener` doesn't handle become
            // `loadNextFailed`.
            val data = if (readerCache[cid] != null) readerCache[cid] else ReqUtil.request(model.getMangaReader(mangaId, cid), view, {
                if (!errorListener(it)) view.loadNextFailed()
                true
            }, false)
            data?.run {
                // Runs before the view gets the content, so history and the view's current chapter
                // are updated first.
                setChapterNow(cid)
                // *************************************************************** 阅读统计 *****************************************************************
                mangaDetail?.run {
                    StatisticsUtil.instance.recordStatistics(this, cid)
                }
                if (!needToPay()) readerCache[cid] = this
                // Load type 1 means the chapter is added after the current one.
                view.setBaseReaderData(this, cid, 1)
            }
        }
    }

    override fun loadReaderPrev(mangaId: Int, chapterId: Int?) {
        // Same as `loadReaderNext`, but picks the chapter before the current one; nothing is
        // loaded at index 0.
        val cid = chapterId ?: chapterList?.run {
            val bean = getChapterBean(chapterIdNow) ?: return
            val idx = indexOf(bean)
            if (idx >= 1) get(idx - 1).id else null
        } ?: return
        this.mangaId = mangaId
        pendingJob?.cancel()
        pendingJob = launch {
            val data = if (readerCache[cid] != null) readerCache[cid] else ReqUtil.request(model.getMangaReader(mangaId, cid), view, {
                if (!errorListener(it)) view.loadPrevFailed()
                true
            }, false)
            data?.run {
                setChapterNow(cid)
                // *************************************************************** 阅读统计 *****************************************************************
                mangaDetail?.run {
                    StatisticsUtil.instance.recordStatistics(this, cid)
                }
                if (!needToPay()) readerCache[cid] = this
                // Load type -1 means the chapter is added before the current one.
                view.setBaseReaderData(this, cid, -1)
            }
        }
    }

    /**
     * Sets `chapterIdNow` directly instead of calling `setChapterNow`, then writes history itself.
     * Unlike next and previous, it doesn't put the result into `readerCache`.
     */
    override fun loadReaderRefresh(mangaId: Int, chapterId: Int) {
        chapterIdNow = chapterId
        this.mangaId = mangaId
        pendingJob?.cancel()
        pendingJob = launch {
            val data = if (readerCache[chapterId] != null) readerCache[chapterId] else ReqUtil.request(model.getMangaReader(mangaId, chapterId), view, errorListener)
            data?.run {
                mangaDetail?.run {

                    // *************************************************************** 阅读统计 *****************************************************************
                    StatisticsUtil.instance.recordStatistics(this, chapterId)
                }
                view.setBaseReaderData(this, chapterId, 0)
                mangaDetail?.run {
                    HistoryUtil.instance.addHistory(this, chapterId, chapterList?.find { it.id == chapterId }?.serialNum ?: chapterId.toString())
                }
            }
        }
    }

    /**
     * Posts event 288 only for a favorite manga with a logged-in user, 274 for any favorite, and
     * 293 when some chapter isn't free. It always posts 289, then cancels any favorite request
     * still running.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (isFav) {
            if (AppCache.userCache.getUser()?.userInfoBO != null) EventMessage.bus.post(EventMessage(288, mapOf(
                    "id" to mangaId.toString(),
                    "chapterName" to (chapterList?.find { it.id == chapterIdNow }?.serialNum ?: ""),
                    "chapterId" to chapterIdNow.toString()
            )))
        }

        if (isFav) {
            EventMessage.bus.post(EventMessage(274, mapOf("id" to mangaId.toString(), "isFav" to isFav.toString())))
        }

        if (chapterList?.find { !it.isFreeChapter } != null) {
            EventMessage.bus.post(EventMessage(293, mapOf(
                "id" to mangaId.toString(),
                "chapterName" to (chapterList?.find { it.id == chapterIdNow }?.serialNum ?: ""),
                "chapterId" to chapterIdNow.toString()
            )))
        }
        EventMessage.bus.post(EventMessage(289))
        favJob?.cancel()
        favJob = null
    }

    override fun payChapter(chapterId: Int, price: String, loadType: Int, payType: Int) {
        pendingJob?.cancel()
        // The closure takes `payType` before `loadType`, which is the reverse of this method's
        // parameter order.
        pendingJob = launch(block = MangaReaderPresenterImplPayChapterClosure(this, chapterId, price, payType, loadType))
    }

    /**
     * Does nothing when the id hasn't changed, so the view callback and the history write only
     * happen when the chapter changes.
     */
    override fun setChapterNow(id: Int) {
        if (chapterIdNow == id) return
        chapterIdNow = id
        view.setChapterNow(id)
        mangaDetail?.run {
            // *************************************************************** 本地历史记录 *****************************************************************
            HistoryUtil.instance.addHistory(this, id, getChapterBean(id)?.serialNum ?: "?")
        }
    }

    override fun sendFav(id: Int, isFav: Boolean) {
        // The local flag changes right away, before the request finishes, so `onDestroy` sees the
        // latest choice.
        this.isFav = isFav
        favJob?.cancel()
        favJob = launch(block = MangaReaderPresenterImplSendFavClosure(this, id, isFav))
    }

    /**
     * `indexOf` of a missing chapter gives -1, not null. So `idx` is null only when `chapterList`
     * is. For load type 1 or -1, the method calls the matching loader with an explicit id, which
     * skips the neighbour lookup. Any other load type, or no list or current index, leads to a
     * refresh.
     */
    internal fun onWalletPaid(chapterId: Int, balance: WalletBalance?, loadType: Int) {
        val idx = chapterList?.indexOf(getChapterBean(chapterId))
        val idxNow = chapterIndexNow
        balance?.run {
            AppCache.userCache.getUser()?.userInfoBO?.setWallet(this)
            AppCache.userCache.clear()
            EventMessage.bus.post(EventMessage(292, this))
        }
        chapterList?.find { it.id == chapterId }?.run {
            // Marks the local copy as paid, so the list shows the purchase without fetching it
            // again.
            setPaid(true)
        }
        EventMessage.bus.post(EventMessage(295, chapterId))
        if (idx != null && idxNow != null) {
            if (loadType == 1) {
                loadReaderNext(mangaId, chapterId)
                return
            }
            if (loadType == -1) {
                loadReaderPrev(mangaId, chapterId)
                return
            }
        }
        // 页面刷新
        loadReaderRefresh(mangaId, chapterId)
    }

}
