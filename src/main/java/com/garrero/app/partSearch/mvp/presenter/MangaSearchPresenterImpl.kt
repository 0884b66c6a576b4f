/*
 * Runs manga search on a background scope. Each search saves the trimmed keyword to the persisted
 * history and then requests a page of results, while a hint lookup requests a short first page.
 * Both request methods share the pendingJob slot and call cancelJob on the previous job before
 * starting. pageIndex carries paging state between getSearchList calls, so a refresh comes before
 * load-more calls.
 */
package com.garrero.app.partSearch.mvp.presenter

import com.garrero.app.partGeneral.bean.ListReqBean
import com.garrero.app.partGeneral.bean.MangaSearchHistoryListBean
import com.garrero.app.partSearch.bean.MangaSearchReqBean
import com.garrero.app.partSearch.mvp.contract.MangaSearchContract
import com.garrero.app.util.ReqUtil
import com.garrero.app.utilData.MangaSearchHistoryUtil
import model.search.SearchRepository
import com.lib.libcommon.util.cancelJob
import com.lib.libcommon.util.ioScope
import app.base.BasePresenter
import kotlin.coroutines.CoroutineContext

class MangaSearchPresenterImpl(private val view:MangaSearchContract.View, parentCoroutineContext: CoroutineContext):
    MangaSearchContract.Presenter, BasePresenter(view, parentCoroutineContext) {

    val model by lazy { SearchRepository() }

    override fun getSearchHistory() {
       loadSearchHistory()
       view.showView(0)
    }

    private fun loadSearchHistory() {
        view.setSearchHistory(MangaSearchHistoryUtil.instance.getStringList())
    }

    /**
     * Removes the persisted key and replaces the in-memory list with an empty one.
     */
    override fun clearSearchHistory() {
        val history=MangaSearchHistoryUtil.instance
        MangaSearchHistoryUtil.mmkv.remove("manga_search_history")
        history.getData().list = ArrayList()
    }

    /**
     * Pages already loaded; it only grows after a non-null response, so a failed request asks for
     * the same page again.
     */
    var pageIndex=0
    override fun getSearchList(key: String, isRefresh: Boolean) {
        pendingJob?.cancelJob()
        pendingJob= ioScope {
            val history=MangaSearchHistoryUtil.instance

            // Move the keyword to the front of the history, keeping at most 10 entries
            history.getData().list?.let { item->
                item.filter { it.text==key.trim() }.let {
                    item.removeAll(it)
                }
                item.add(0, MangaSearchHistoryListBean(key.trim()))
                System.currentTimeMillis()
                // With 10 entries plus a new keyword the list holds 11, and one pass drops the
                // oldest.
                while (item.size > 10){
                    item.removeAt(item.lastIndex)
                }
            }
            MangaSearchHistoryUtil.mmkv.put("manga_search_history",history.getData())

            loadSearchHistory()

            if (isRefresh){
                pageIndex=0
            }

            // Asks for page pageIndex+1 of size 15 with the untrimmed key: a refresh asks for page
            // 1 and leaves pageIndex at 1, and the next load-more asks for page 2.
            ListReqBean(pageIndex+1, 15,MangaSearchReqBean(key)).let {item->
                val result=ReqUtil.request(model.searchManga(item),view,showLoading = isRefresh)
                result?.let {
                    pageIndex++
                    view.setSearchList(key,it,isRefresh)
                    view.showView(2)
                }
            }
        }
    }

    override fun getSearchHintList(key: String) {
        pendingJob?.cancelJob()
        pendingJob= ioScope {
            // Hints take only the first page of 6 results, with no loading indicator, and leave
            // pageIndex untouched.
            ListReqBean(1, 6 ,MangaSearchReqBean(key)).let {item->
                ReqUtil.request(model.searchManga(item),view,showLoading = false).let {
                    it?.let {
                        view.setSearchHintList(key, it)
                        view.showView(1)
                    }
                }
            }
        }
    }
}
