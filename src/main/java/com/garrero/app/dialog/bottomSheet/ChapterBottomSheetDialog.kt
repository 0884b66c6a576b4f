/*
 * Bottom sheet that lists a manga's chapters in a four-column grid and reports the tapped chapter
 * through the event bus before closing. updateChapters may run before or after the view exists. It
 * stores title, chapter list and current id in fields so onCreateView can apply them later, and it
 * also pushes them into any views already created. onActivityCreated, which runs after
 * onCreateView, attaches a floating hint overlay outside the sheet whose button scrolls to the
 * current chapter.
 */
package com.garrero.app.dialog.bottomSheet

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.garrero.app.R
import com.garrero.app.dialog.base.BaseFullBottomSheetFragment
import com.garrero.app.partManga.adapter.ChapterAdapter
import com.garrero.app.partManga.bean.MangaChapterListBean
import com.garrero.app.utilData.HistoryUtil
import com.lib.libcommon.event.EventMessage
import com.lib.libcommon.util.click
import com.lib.libcommon.util.getString as formatString
import com.lib.libcommon.util.hide
import com.lib.libcommon.util.inflate
import com.lib.libcommon.util.safeScrollToPosition
import com.lib.libcommon.util.scrollToPositionWithOffset
import com.lib.libcommon.util.show
class ChapterBottomSheetDialog(
) : BaseFullBottomSheetFragment() {
    var sheetFrame: FrameLayout? = null
    var sheetBehavior: BottomSheetBehavior<View>? = null
    var titleView: TextView? = null
    var chapterRecycler: RecyclerView? = null
    var adapter: ChapterAdapter? = null
    var chapterCountView: TextView? = null
    var orderIcon: ImageView? = null
    var orderText: TextView? = null
    var overlayView:View?=null
    var hintView:View?=null
    /**
     * Backing list handed to the adapter on creation and refilled by updateChapters.
     */
    var chapters = ArrayList<MangaChapterListBean>()
    var title: String? = null
    /**
     * Current chapter id kept for an adapter that has not been created yet.
     */
    var currentId: Int? = null
    var ascending = true
    fun updateChapters(title: String?,mangaId:Int?, currentChapterId: Int?, items: List<MangaChapterListBean>?) {
        chapters.clear()
        chapters.addAll(items ?: emptyList())
        this.title = title
        titleView?.text = title
        // When the caller gives no current chapter, the id is looked up from reading history for
        // mangaId.
        val resolvedCurrentId = currentChapterId ?: HistoryUtil.instance.findViewPostId(mangaId,null)
        currentId = resolvedCurrentId
        adapter?.apply {
            this.currentChapterId = resolvedCurrentId
            notifyDataSetChanged()
        }
        adapter?.setChapters(chapters, false)
        // The count is taken from items, so a null list shows "0".
        chapterCountView?.text = formatString(R.string.totalChapters, items?.size?.toString() ?: "0")
        adapter?.notifyDataSetChanged()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        overlayView = activity?.inflate(R.layout.dialog_chapter_new_hint02)
        hintView = overlayView?.findViewById<View>(R.id.backHintLayout)
        // The sheet's FrameLayout is the fragment view's parent, and its CoordinatorLayout params
        // hold the BottomSheetBehavior used later to expand the sheet.
        val coordinatorLayout = getView()?.parent?.parent as CoordinatorLayout?
        sheetFrame = getView()?.parent as FrameLayout?
        val layoutParams = sheetFrame?.layoutParams as CoordinatorLayout.LayoutParams?
        sheetBehavior = layoutParams?.behavior as BottomSheetBehavior<View>?
        (getView()?.parent?.parent?.parent as ViewGroup?)?.addView(overlayView)
        // The overlay's params are copied into FrameLayout params so it can be pinned
        // bottom-right. If the overlay has no params, this stays null.
        var sheetParams:FrameLayout.LayoutParams? = null
        overlayView?.layoutParams?.apply {
            sheetParams = FrameLayout.LayoutParams(this)
            sheetParams?.gravity = Gravity.BOTTOM or Gravity.RIGHT
        }
        overlayView?.layoutParams = sheetParams
        // The history hint is only shown when a current chapter id is known at this point.
        if(adapter?.currentChapterId == null){
            hintView?.hide()
        }
        // Scrolls to the current chapter's position in displayList after expanding the sheet.
        // Nothing happens if that chapter is not in the list.
        overlayView?.findViewById<View>(R.id.goHistoryBtn)?.click {
            adapter?.apply {
                val currentChapter = displayList.firstOrNull { it.id == currentChapterId }
                val index = currentChapter?.let { displayList.indexOf(it) }
                if (index != null) {
                    sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                    chapterRecycler?.scrollToPositionWithOffset(index)
                }
            }
        }
    }




    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView =
            context?.inflate(
                R.layout.dialog_chapter_bottom_sheet
            ) as ViewGroup?

        // 设置透明背景
        (contentView?.parent as View?)?.setBackgroundColor(resources.getColor(android.R.color.transparent))

        chapterRecycler = contentView?.findViewById(R.id.chapterRecyclerView)
        chapterRecycler?.layoutManager = GridLayoutManager(context, 4)

        // The hosting context must be an Activity, or this cast throws.
        val chapterAdapter = ChapterAdapter(context as Activity,arrayListOf()).apply {
            showReverseIcon = false
            currentChapterId = currentId
            notifyDataSetChanged()
        }
        adapter = chapterAdapter
        chapterAdapter.setChapters(chapters, false)

        chapterRecycler?.adapter = adapter
        adapter?.addHeaderView(R.layout.item_header_chapter)
        adapter?.headerView?.findViewById<View>(R.id.chapterFirstTag)?.show()
        chapterRecycler?.safeScrollToPosition(0)

        // The event code depends on the ascending field: 280 when it is true, 281 otherwise. The
        // sheet closes after posting.
        adapter?.itemClickListener = {
            EventMessage.bus.post(
                if(ascending) EventMessage(280, it)
                else EventMessage(281, it)
            )
            dismiss()
        }
        chapterCountView = contentView?.findViewById(R.id.chapterCountText)
        // Shows a placeholder count until updateChapters supplies the real number.
        chapterCountView?.text = formatString(R.string.totalChapters)
        titleView = contentView?.findViewById(R.id.titleText)
        titleView?.text = title
        contentView?.findViewById<View>(R.id.backBtn)?.click { dismiss() }
        orderIcon = contentView?.findViewById(R.id.orderIcon)
        orderText = contentView?.findViewById(R.id.orderText)
        contentView?.findViewById<View>(R.id.chapterOrderBtn)?.click(0L) {
            // toggleAscending yields null only when there is no adapter, and in that case the icon
            // and label stay as they are.
            val isAscending = adapter?.toggleAscending(collapsed = false)
            if (isAscending == true) {
                orderIcon?.setImageResource(R.drawable.h_24)
                orderText?.setText(R.string.Asc)
            } else if (isAscending == false) {
                orderIcon?.setImageResource(R.drawable.h01)
                orderText?.setText(R.string.Desc)
            }
        }
        return contentView
    }
    /**
     * A null id is ignored. Otherwise the chapter is marked paid in both the local list and the
     * adapter, so the state survives a later setChapters from this list.
     */
    fun markChapterPaid(chapterId: Int?) {
        val id = chapterId ?: return
        chapters.firstOrNull { it.id == id }?.setPaid(true)
        adapter?.markPaid(id)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each resume resets the list to its top position.
     */
    override fun onResume() {
        super.onResume()
        chapterRecycler?.safeScrollToPosition(0)
    }
}
