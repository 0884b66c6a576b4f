/*
 * Lists search suggestions as one line of title text each, with the keyword highlighted. refresh
 * records the keyword before it replaces all items, so the rows bound afterwards use it.
 */
package com.garrero.app.partSearch.adapter

import android.app.Activity
import android.widget.TextView
import com.lib.libcommon.base.BaseAdapter
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder
import com.garrero.app.R
import com.garrero.app.partSearch.bean.MangaSearchListBean
import text.highlight.highlightKeywords

class MangaSearchHintAdapter(act: Activity, val items: ArrayList<MangaSearchListBean>) :
        BaseAdapter<Any?>(act, items, layoutIds) {

    companion object {
        private val layoutIds = intArrayOf(R.layout.layout_item_manga_search_hint)
    }

    var keyword: String? = null

    fun refresh(list: List<MangaSearchListBean>?, key: String) {
        keyword = key
        // A null list becomes empty, which clears every suggestion.
        setItems(list.orEmpty())
    }

    override fun onBindData(holder: EasyRVHolder?, position: Int, item: Any?) {
        val bean = item as MangaSearchListBean
        holder?.run {
            getView<TextView>(R.id.txtHint).text = highlightKeywords(bean.title, keyword)
        }
    }
}
