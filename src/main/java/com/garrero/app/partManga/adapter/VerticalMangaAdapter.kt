/*
 * Adapter for vertical strip reading. Each row gets its height before its image loads, is bound
 * the same way as the horizontal reader's normal pages, and passes its position to the prefetcher;
 * destroy cancels prefetching. Attaching pads the list at top and bottom and turns off clipping to
 * the padding, so rows are also laid out and drawn in that band.
 */
package com.garrero.app.partManga.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.manga.prefetch.ImagePrefetcher
import com.facebook.drawee.drawable.ScalingUtils
import com.garrero.app.R
import com.garrero.app.partManga.helper.MangaReaderHelper
import com.garrero.app.view.zoomable.ZoomableRecyclerView
import com.lib.framework.utils.ScreenUtils
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder

/**
 * @desc 条漫 (一话内纵向) 阅读: 图片宽度铺满, 高度按 url 中的宽高比例
 */
class VerticalMangaAdapter(val activity: Activity, val recyclerView: ZoomableRecyclerView) : BaseMangaAdapter() {
    /** 列表上下超出屏幕的距离 (dp), 以内边距让出 */
    var preloadDistance = 200
    private val prefetcher = ImagePrefetcher()

    /**
     * Uses the RecyclerView passed in here rather than the constructor's, and reads
     * preloadDistance only at attach time. For example, 200 dp is converted to pixels by
     * ScreenUtils.dp2px and used as both top and bottom padding.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        val padding = ScreenUtils.dp2px(preloadDistance)
        recyclerView.setPadding(0, padding, 0, padding)
        // Without this, rows inside the padding would be clipped instead of drawn.
        recyclerView.clipToPadding = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EasyRVHolder =
        ChapterPageHolder(activity, R.layout.item_manga_page, LayoutInflater.from(activity).inflate(R.layout.item_manga_page, parent, false))

    override fun onBindViewHolder(holder: EasyRVHolder, position: Int) {
        val page = pages[position]
        val height = MangaReaderHelper.parseResizeOptions(page.url).scaledHeight
        // Height comes from the size parsed from the url. When that size is not positive, a 3:4
        // box is used; for example, a screen width of 1080 gives 1440 px.
        holder.itemView.layoutParams.height = if (height > 0) height else ScreenUtils.getScreenWidth() * 4 / 3
        holder.setText(R.id.txtPageNum, (page.pageNo + 1).toString())
        MangaReaderHelper.setImage(holder.getView(R.id.photoView), holder.getView(R.id.txtPageNum), page.url, ScalingUtils.ScaleType.FIT_CENTER)
        prefetcher.prefetch(pages, position)
    }

    override fun destroy() {
        super.destroy()
        prefetcher.cancelAll()
    }
}
