/*
 * Keeps the flat list of reader pages behind a RecyclerView and splices neighbouring chapters into
 * it at either end. Each end may hold a PREV or NEXT placeholder entry. insertPrev and insertNext
 * drop that placeholder, or a boundary page of the same chapter, in favour of the new pages, and
 * add a fresh placeholder when another chapter exists. They send per-row notifications, while
 * refreshData rebuilds the list and redraws everything. The retry setters store a callback, raise
 * hasPrevRetry or hasNextRetry and redraw the matching placeholder; a successful insert clears the
 * flag again.
 */
package com.garrero.app.partManga.adapter

import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder
import com.garrero.app.partManga.bean.MangaPageBean
import com.facebook.drawee.backends.pipeline.Fresco

/**
 * @desc 阅读页面适配器基类
 */
abstract class BaseMangaAdapter : RecyclerView.Adapter<EasyRVHolder>(),
    BaseMangaAdapterInterface {

    /**
     * destroy uses this pipeline to evict each page's URL from Fresco's memory cache.
     */
    val imageCache = Fresco.getImagePipeline()

    /**
     * Adapter position i is pages[i]; the insert and refresh methods put a PREV entry only at
     * index 0 and a NEXT entry only at the end.
     */
    val pages = ArrayList<MangaPageBean>()


    /**
     * 上一页列表进行重试的回调
     */
    var prevRetryListener: (() -> Unit) = {}


    /**
     * Raised by setPrevRetry; cleared by insertPrev and refreshData.
     */
    var hasPrevRetry = false


    /**
     * 下一页列表进行重试的回调
     */
    var nextRetryListener: (() -> Unit) = {}

    /**
     * Raised by setNextRetry; cleared by insertNext and refreshData.
     */
    var hasNextRetry = false


    /**
     * index获取当前page
     */
    fun getPage(index: Int): MangaPageBean {
        return pages[index]
    }


    /**
     *  清除缓存
     */
    override fun destroy() {
        // Only the memory cache is touched; pages itself is left unchanged.
        pages.forEach { bean ->
            bean.url?.run {
                if (this.isNotEmpty()) {
                    val uri = Uri.parse(this)
                    imageCache.evictFromMemoryCache(uri)
                }
            }
        }
    }

    // type 为 -1 表示上一章占位页
    override fun hasPrev(): Boolean {
        // With zero or one entry this reports false, even if that single entry is PREV.
        return if (pages.size <= 1) {
            false
        } else pages.first().type == MangaPageBean.PREV
    }

    // type 为 1 表示下一章占位页
    override fun hasNext(): Boolean {
        return if (pages.size <= 1) {
            false
        } else pages.last().type == MangaPageBean.NEXT
    }

    override fun insertPrev(chapterId: Int, newList: List<String>?, hasPrev: Boolean) {
        if (newList == null) {
            return
        }
        // Resets the loaded flags on the current end entries before new pages are spliced in.
        enableLoad()
        hasPrevRetry = false
        pages.addAll(0, MangaPageBean.fromUrls(chapterId, newList))
        // pages[newList.size] is the entry that was first before the insert; if it is PREV or a
        // page of this chapter it is removed, so only newList.size - 1 rows are inserted and the
        // row it occupied is redrawn. Example: [PREV, a, b] plus [x, y, z] gives [x, y, z, a, b],
        // rows 0–1 inserted, row 2 changed.
        if (pages[newList.size].chapterId == chapterId || pages[newList.size].type == MangaPageBean.PREV) {
            pages.removeAt(newList.size)
            notifyItemRangeInserted(0, newList.size - 1)
            notifyItemChanged(newList.size - 1)
        } else {
            notifyItemRangeInserted(0, newList.size)
        }
        if (hasPrev) {
            // The new placeholder carries the id of the chapter just inserted.
            pages.add(0, MangaPageBean.createPrev(chapterId))
            notifyItemInserted(0)
        }
    }

    override fun insertNext(chapterId: Int, newList: List<String>?, hasNext: Boolean) {
        if (newList == null) {
            return
        }
        enableLoad()
        hasNextRetry = false
        val size = pages.size
        val adapterPages = pages.count { item ->
            val viewType = item.type
            return@count viewType != MangaPageBean.PREV && viewType != MangaPageBean.NEXT
        }
        // With exactly one real page, that page's row is redrawn before anything is appended.
        if (adapterPages == 1) {
            val placeHolderPages = pages.firstOrNull { item ->
                val viewType = item.type
                return@firstOrNull viewType != MangaPageBean.PREV && viewType != MangaPageBean.NEXT
            }
            notifyItemChanged(pages.indexOf(placeHolderPages))
        }
        pages.addAll(MangaPageBean.fromUrls(chapterId, newList))
        // size - 1 is the old last entry. Example: [a, b, NEXT] plus [x, y] gives [a, b, x, y];
        // row 2 is redrawn as x and one row is inserted at 3.
        val movedPages = if ((pages[size - 1].type == MangaPageBean.NEXT || pages[size - 1].chapterId == chapterId)) {
            pages.removeAt(size - 1)
            notifyItemChanged(size - 1)
            newList.size - 1
        } else {
            newList.size
        }
        notifyItemRangeInserted(size, movedPages)
        if (hasNext) {
            pages.add(MangaPageBean.createNext(chapterId = chapterId))
            notifyItemInserted(pages.size - 1)
        }
    }

    /**
     * 刷新数据
     * @param chapterId  capter主键
     * @param newList    拼好的list数据
     * @param hasPrev    是否有上一页
     * @param hasNext    是否有下一页
     */
    override fun refreshData(chapterId: Int, newList: List<String>?, hasPrev: Boolean, hasNext: Boolean) {
        if (newList == null) {
            return
        }
        hasPrevRetry = false
        hasNextRetry = false
        pages.clear()
        pages.addAll(MangaPageBean.fromUrls(chapterId, newList))
        if (hasPrev) {
            pages.add(0, MangaPageBean.createPrev(chapterId))
        }
        if (hasNext) {
            pages.add(MangaPageBean.createNext(chapterId))
        }
        // Unlike the insert methods, this leaves the loaded flags as fromUrls and the create
        // methods set them.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return pages.size
    }

    override fun setNextRetry(listener: () -> Unit) {
        hasNextRetry = true
        this.nextRetryListener = listener
        // Only an existing NEXT row is redrawn.
        if (pages.last().type == MangaPageBean.NEXT) {
            notifyItemChanged(pages.lastIndex)
        }
    }

    override fun setPrevRetry(listener: () -> Unit) {
        hasPrevRetry = true
        this.prevRetryListener = listener

        if (pages[0].type == MangaPageBean.PREV) {
            notifyItemChanged(0)

        }
    }

    override fun disableLoad() {
        // Marks both end entries; with a single entry the same bean is set twice.
        if (pages.size >= 1) {
            pages.first().loaded = true
            pages.last().loaded = true
        }
    }

    override fun enableLoad() {
        if (pages.size >= 1) {
            pages.first().loaded = false
            pages.last().loaded = false
        }
    }
}
