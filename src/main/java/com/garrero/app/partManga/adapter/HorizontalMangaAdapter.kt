/*
 * Pager adapter for the horizontal reader. Normal pages show one image with its page number, while
 * previous and next placeholder pages show a retry or end-of-chapter message. A shared touch
 * listener keeps a copy of the latest touch event, so click listeners can report raw screen
 * coordinates to tapListener. Binding a normal page hands the page list and position to the
 * prefetcher, and destroy cancels its work.
 */
package com.garrero.app.partManga.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.manga.prefetch.ImagePrefetcher
import com.facebook.drawee.drawable.ScalingUtils
import com.garrero.app.R
import com.garrero.app.partManga.bean.MangaPageBean
import com.garrero.app.partManga.helper.MangaReaderHelper
import com.garrero.app.partManga.helper.MyOnTouchListener
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder

/**
 * @desc 横向 (ViewPager2) 阅读: 每页一张图, 首尾为上一话/下一话占位页
 */
class HorizontalMangaAdapter(val activity: Activity) : BaseMangaAdapter() {
    /**
     * Does nothing by default; the host sets it to react to taps at screen coordinates x and y.
     */
    var tapListener: (x: Float, y: Float) -> Unit = { _, _ -> }
    private val prefetcher = ImagePrefetcher()

    // 记录最后一次按下的位置, 点击时按屏幕坐标回调 tapListener
    private val touchListener = object : MyOnTouchListener() {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // MotionEvent.obtain makes a pooled copy, so the previous copy is recycled before it
            // is replaced; returning false lets the view still handle the click.
            lastEvent?.recycle()
            lastEvent = MotionEvent.obtain(event)
            return false
        }
    }

    /**
     * View type 0 is a normal page and 1 is any placeholder; onCreateViewHolder picks the layout
     * from this.
     */
    override fun getItemViewType(position: Int) = if (pages[position].type == MangaPageBean.NORMAL) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EasyRVHolder {
        val layoutId = if (viewType == 0) R.layout.item_manga_page else R.layout.item_vertical_manga_retry
        val view = LayoutInflater.from(activity).inflate(layoutId, parent, false)
        view.setOnTouchListener(touchListener)
        // A click reports the last recorded touch in raw screen coordinates; if no touch has been
        // recorded, nothing is called.
        view.setOnClickListener { touchListener.lastEvent?.let { tapListener(it.rawX, it.rawY) } }
        return ChapterPageHolder(activity, layoutId, view)
    }

    override fun onBindViewHolder(holder: EasyRVHolder, position: Int) {
        val page = pages[position]
        if (page.type == MangaPageBean.NORMAL) {
            // pageNo is zero-based, so page 0 shows "1".
            holder.setText(R.id.txtPageNum, (page.pageNo + 1).toString())
            MangaReaderHelper.setImage(holder.getView(R.id.photoView), holder.getView(R.id.txtPageNum), page.url, ScalingUtils.ScaleType.FIT_CENTER)
            prefetcher.prefetch(pages, position)
            return
        }
        val prev = page.type == MangaPageBean.PREV
        // With retry enabled, the placeholder shows the loading text and a click calls the
        // matching retry listener; otherwise it shows a no-page message and its click listener is
        // removed.
        val retryEnabled = if (prev) hasPrevRetry else hasNextRetry
        holder.getView<TextView>(R.id.tv_retry).apply {
            setText(if (retryEnabled) R.string.loading else if (prev) R.string.no_page else R.string.no_page_next)
            setOnClickListener(if (!retryEnabled) null else View.OnClickListener { if (prev) prevRetryListener() else nextRetryListener() })
        }
    }

    override fun destroy() {
        super.destroy()
        prefetcher.cancelAll()
    }
}
