/*
 * Binds a list of plain strings into single-text rows and replaces the whole list through setItems
 * on refresh.
 */
package com.garrero.app.partSearch.adapter

import android.app.Activity
import android.widget.TextView
import com.lib.libcommon.base.BaseAdapter
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder
import com.garrero.app.R

class MangaHistoryWordAdapter(act: Activity, val words: ArrayList<String>) :
        BaseAdapter<Any?>(act, words, layoutIds) {

    companion object {
        private val layoutIds = intArrayOf(R.layout.layout_item_search_word)
    }

    fun refresh(list: List<String>) = setItems(list)

    override fun onBindData(holder: EasyRVHolder?, position: Int, item: Any?) {
        // The base item type is Any?, so this cast throws if anything other than a String reaches
        // the list.
        val word = item as String
        holder?.run {
            getView<TextView>(R.id.txtTag).text = word
            // The tag holds the same word, so code that has only the view can read the word back.
            getView<TextView>(R.id.txtTag).tag = word
        }
    }

}
