/*
 * Shows search results as rows with a cover, highlighted title, author, tags and an optional
 * latest-chapter line. refresh stores the keyword and clears or appends to the same list given to
 * the base constructor, then redraws every row. onBindData reads the stored keyword to highlight
 * each title.
 */
package com.garrero.app.partSearch.adapter

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.lib.libcommon.util.ViewUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.lib.libcommon.base.BaseAdapter
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder
import com.garrero.app.R
import com.garrero.app.partSearch.bean.MangaSearchListBean
import text.highlight.highlightKeywords

class MangaSearchAdapter(act: Activity, val items: ArrayList<MangaSearchListBean>) :
        BaseAdapter<Any?>(act, items, layoutIds) {

    companion object {
        private val layoutIds = intArrayOf(R.layout.layout_item_manga_search)
    }

    /**
     * Set by refresh before notifyDataSetChanged, so every rebound row highlights the current
     * term; null until the first refresh.
     */
    var keyword: String? = null

    // first page replaces the results, later pages are appended
    fun refresh(list: List<MangaSearchListBean>?, key: String, isRefresh: Boolean) {
        keyword = key
        if (isRefresh) items.clear()
        // A null page adds nothing, so a refresh with a null list leaves the results empty.
        items.addAll(list.orEmpty())
        notifyDataSetChanged()
    }

    /**
     * The cover size is converted from dp to pixels once, on the first bind, and then reused for
     * every row.
     */
    private val imgHeight by lazy {
        ViewUtils.dp(145)
    }

    private val imgWidth by lazy {
        ViewUtils.dp(109)
    }

    override fun onBindData(holder: EasyRVHolder?, position: Int, item: Any?) {
        val bean = item as MangaSearchListBean
        holder?.run {
            ViewUtils.loadImage(getView<SimpleDraweeView>(R.id.mangaCover), bean.verticalImageUrl, imgWidth, imgHeight)
            getView<TextView>(R.id.txtTitle).text = highlightKeywords(bean.title, keyword)
            getView<TextView>(R.id.txtAuthor).text = bean.authorName
            // Each tag is followed by a space, so [a, b] gives "a b "; null or empty tags give an
            // empty string.
            getView<TextView>(R.id.txtTag).text = bean.tags?.let { tags ->
                StringBuilder().run {
                    tags.forEach {
                        append(it)
                        append(" ")
                    }
                    toString()
                }
            } ?: ""

            // 最新章节
            if (bean.newChapterSerialNum.isNullOrEmpty().not()) {
                ViewUtils.show(getView<View>(R.id.txtChapter))
                getView<TextView>(R.id.txtChapter).text = ViewUtils.formatString(R.string.manga_already_update_new,
                        bean.newChapterSerialNum ?: "?")
            } else {
                ViewUtils.hide(getView<View>(R.id.txtChapter))
            }
        }
    }
}
