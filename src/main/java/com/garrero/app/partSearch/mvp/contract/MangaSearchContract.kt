/*
 * Declares the search screen's presenter and view pair: the presenter loads history, results and
 * hints, and the view receives each list and shows one panel.
 */
package com.garrero.app.partSearch.mvp.contract

import com.lib.libcommon.base.BaseContract
import com.garrero.app.partSearch.bean.MangaSearchBean

interface MangaSearchContract : BaseContract {
    interface Presenter: BaseContract.Presenter {
        fun getSearchHistory()
        fun clearSearchHistory()
        fun getSearchList(text:String, isRefresh:Boolean)
        fun getSearchHintList(text:String)
    }
    interface View: BaseContract.View<Presenter>{
        fun setSearchHistory(list:List<String>)

        fun setSearchList(txt:String, bean: MangaSearchBean,isRefresh:Boolean)

        fun setSearchHintList(txt:String,bean: MangaSearchBean)

        /**
         * In the shown presenter, type 0 follows history, 1 follows hints and 2 follows results.
         */
        fun showView(type:Int)
    }
}
