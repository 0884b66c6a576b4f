/*
 * Shows a book's chapters as a grid of numbered cells with the current chapter highlighted and
 * lock, paid and trial markers. allChapters keeps the full list in source order, while
 * displayList, the same list object given to the base adapter, holds what is drawn. That is the
 * whole list, reversed when descending, or, when collapsed with more than eight chapters, six
 * cells from the near end, an isMore "…" cell and the far-end chapter. setChapters and
 * toggleAscending rebuild displayList from allChapters through getVisibleChapters, and markPaid
 * updates entries in both lists. An optional header view takes position 0, so the count, view-type
 * and bind overrides shift positions by headerCount before delegating to the base adapter.
 */
package com.garrero.app.partManga.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.lib.libcommon.base.BaseAdapter
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder
import com.garrero.app.R
import com.garrero.app.partManga.bean.MangaChapterListBean
import com.lib.libcommon.event.EventMessage
import com.lib.libcommon.util.ViewUtils
/**
 * @desc 章节列表适配器
 */
class ChapterAdapter(act: Activity, list: ArrayList<MangaChapterListBean>) : BaseAdapter<Any?>(
    act,
    list,
    layoutIds
) {


    companion object {
        private val layoutIds: IntArray = intArrayOf(R.layout.item_manga_chapter_list)
        private const val HEADER_TYPE = -1
    }

    /**
     * This is the ArrayList passed to the super constructor, so clearing or filling it changes the
     * rows the base adapter draws.
     */
    val displayList: ArrayList<MangaChapterListBean>  //展示的list列表
    /**
     * Never reversed or collapsed; filled from the constructor list and replaced by setChapters.
     */
    val allChapters = ArrayList<MangaChapterListBean>()  //所有章节列表

    /**
     * 是否有更多
     */
    var hasMoreHint = false

    /**
     * The cell whose id equals this value is drawn with the selected colour and background.
     */
    var currentChapterId: Int? = null

    /**
     * true draws allChapters in order, false reversed.
     */
    private var ascending = true

    init {
        displayList = list
        allChapters.addAll(displayList)
    }

    /**
     * bindData
     */
    override fun onBindData(holder: EasyRVHolder?, position: Int, itemBean: Any?) {
        val itemData = itemBean as MangaChapterListBean

        // The "…" cell clears every marker and on click posts event 279 on the bus instead of
        // calling itemClickListener.
        if (itemData.isMore) {
            holder?.let { holder ->
                ViewUtils.hide(holder.getView(R.id.iv_chapter_paid))
                ViewUtils.hide(holder.getView(R.id.iv_chapter_locked))
                ViewUtils.hide(holder.getView(R.id.tv_chapter_try_read))
                holder.getView<TextView>(R.id.txtChapter).text = "…"
                holder.getView<TextView>(R.id.txtChapter).setTextColor(mContext.resources.getColor(R.color.color_8e959c))
                holder.getView<TextView>(R.id.txtChapter).setBackgroundResource(R.drawable.shape_manga_chapter_un_select_bg)
                ViewUtils.setThrottledClick(holder.convertView) {
                    EventMessage.bus.post(EventMessage(279))
                }
            }

        } else {
            holder?.let { holder ->
                val indexView = holder.getView<TextView>(R.id.txtChapter)
                // Falls back to "?" when serialNum is null.
                indexView.text = itemData.serialNum ?: "?"

                // 当前阅读的章节高亮
                val bgResId: Int
                if (currentChapterId == itemData.id) {
                    indexView.setTextColor(mContext.resources.getColor(R.color.color_e74a3))
                    bgResId = R.drawable.shape_manga_chapter_select_bg
                } else {
                    indexView.setTextColor(mContext.resources.getColor(R.color.color_8e959c))
                    bgResId = R.drawable.shape_manga_chapter_un_select_bg
                }
                indexView.setBackgroundResource(bgResId)

                // 有更多显示
                if ((ascending && position == displayList.size - 1) || (!ascending && position == 0)) {
                    if (hasMoreHint) {
                        ViewUtils.show(holder.getView(R.id.iv_chapter_paid))
                    } else {
                        ViewUtils.hide(holder.getView(R.id.iv_chapter_paid))
                    }
                } else {
                    ViewUtils.hide(holder.getView(R.id.iv_chapter_paid))
                }

                // 可读状态
                val chapterPayFlag = itemData.payFlag
                when {
                    // A chapter in trial with payFlag 2 hides both icons, overriding the paid
                    // marker set above, and shows the try-read label.
                    itemData.isInTrial && (chapterPayFlag != null && chapterPayFlag == 2) -> {
                        // 试读中
                        ViewUtils.hide(holder.getView(R.id.iv_chapter_locked))
                        ViewUtils.hide(holder.getView(R.id.iv_chapter_paid))
                        ViewUtils.show(holder.getView(R.id.tv_chapter_try_read))
                    }

                    else -> {
                        ViewUtils.hide(holder.getView(R.id.tv_chapter_try_read))

                        // Otherwise only non-free chapters get the lock icon, whose image shows
                        // whether the chapter is paid or still locked.
                        if (!itemData.isFreeChapter) {
                            ViewUtils.show(holder.getView(R.id.iv_chapter_locked))
                            if (itemData.isChapterPaid) {
                                holder.getView<ImageView>(R.id.iv_chapter_locked).setImageResource(R.drawable.icon_manga_chapter_pay_state)
                            } else {
                                holder.getView<ImageView>(R.id.iv_chapter_locked).setImageResource(R.drawable.icon_manga_chapter_locked)
                            }
                        } else {
                            ViewUtils.hide(holder.getView(R.id.iv_chapter_locked))
                        }

                    }
                }

                ViewUtils.setThrottledClick(holder.convertView) {
                    itemClickListener(itemData)
                }
            }
        }
    }

    /**
     * 正序倒序
     */
    fun toggleAscending(value: Boolean? = null, collapsed: Boolean = true): Boolean {
        // null flips the order and a given value sets it. With no chapters, displayList is left
        // untouched and nothing is redrawn, but the new order is still stored and returned.
        ascending = value ?: !ascending
        if (allChapters.isNotEmpty()) {
            displayList.clear()
            val visibleList = getVisibleChapters(collapsed)
            displayList.addAll(visibleList)
            notifyDataSetChanged()
        }
        return ascending
    }

    /**
     * visible chapter list
     */
    private fun getVisibleChapters(collapsed: Boolean): List<MangaChapterListBean> {
        val visibleList = ArrayList<MangaChapterListBean>()
        if (ascending) {
            // Nothing is folded when expanded or with eight chapters or fewer.
            if (!collapsed || allChapters.size <= 8) {
                visibleList.addAll(allChapters)
                return visibleList
            }
            // 设置前6条数据，多出来显示“...”
            for (i in 0..5) {
                visibleList.add(allChapters[i])
            }
            visibleList.add(MangaChapterListBean(isMore = true))     //显示"…"
            visibleList.add(allChapters.last())
        } else {
            if (!collapsed || allChapters.size <= 8) {
                visibleList.addAll(allChapters.reversed())
                return visibleList
            }
            for (i in allChapters.size - 1 downTo allChapters.size - 6) {
                visibleList.add(allChapters[i])
            }
            visibleList.add(MangaChapterListBean(isMore = true))     //显示"…"
            visibleList.add(allChapters.first())
        }
        return visibleList
    }

    /**
     * buy this chapter auto covert all chapters
     */
    fun markPaid(chapterId: Int?) {
        if (chapterId == null) {
            return
        }
        // setChapters fills both lists with the same beans, so both lookups can return one object
        // and setPaid then runs on it twice; an unknown id changes nothing but the grid is still
        // redrawn.
        val displayChapter = displayList.firstOrNull { item -> item.id == chapterId }
        displayChapter?.apply {
            setPaid(true)
        }
        val wholeChapter = allChapters.firstOrNull { item -> item.id == chapterId }
        wholeChapter?.apply {
            setPaid(true)
        }
        notifyDataSetChanged()
    }

    /**
     * 根据数据源更新 allChapter
     */
    fun setChapters(chapters: List<MangaChapterListBean>, collapsed: Boolean) {
        displayList.clear()
        allChapters.clear()
        allChapters.addAll(chapters)
        // Up to eight chapters are shown whole in the current order, the same result
        // getVisibleChapters gives; longer lists go through it so collapsed takes effect.
        if (chapters.size <= 8) {
            if (ascending) {
                displayList.addAll(chapters)
            } else {
                displayList.addAll(chapters.reversed())
            }
        } else {
            val visibleList = getVisibleChapters(collapsed)
            displayList.addAll(visibleList)
        }
        notifyDataSetChanged()
    }

    /**
     * 对外暴漏的点击事件
     */
    var itemClickListener: (bean: MangaChapterListBean) -> Unit = {}

    var showReverseIcon = true

    // optional header row (the chapter sheet's), spanning the whole grid
    var headerView: View? = null
    /**
     * Every position mapping below is shifted by this value.
     */
    private val headerCount get() = if (headerView == null) 0 else 1

    fun addHeaderView(layoutId: Int) {
        // Replaces any earlier header; the view is inflated without a parent.
        headerView = LayoutInflater.from(mContext).inflate(layoutId, null, false)
        notifyDataSetChanged()
    }

    override fun getItemCount() = super.getItemCount() + headerCount

    /**
     * Position 0 is the header when one is set; any other position maps to position - headerCount
     * in the base adapter.
     */
    override fun getItemViewType(position: Int) =
        if (position < headerCount) HEADER_TYPE else super.getItemViewType(position - headerCount)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        if (viewType == HEADER_TYPE) EasyRVHolder(mContext, 0, headerView!!, parent) else super.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: EasyRVHolder, position: Int) {
        // The header row gets no binding.
        if (position >= headerCount) super.onBindViewHolder(holder, position - headerCount)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Full-width header spans are set only if a GridLayoutManager is attached when this runs;
        // otherwise the method returns.
        val grid = recyclerView.layoutManager as? GridLayoutManager ?: return
        grid.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // headerCount is read on each call, so a header added after attachment still spans
            // every column.
            override fun getSpanSize(position: Int) = if (position < headerCount) grid.spanCount else 1
        }
    }

}
