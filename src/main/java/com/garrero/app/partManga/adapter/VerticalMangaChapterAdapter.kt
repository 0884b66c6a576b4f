/*
 * Supplies a ViewPager2 with one page per manga chapter, each page holding a nested
 * ZoomableRecyclerView of page images driven by its own VerticalMangaAdapter, plus optional
 * PREV/NEXT placeholder pages at the ends. refreshData resets the list to one chapter, while
 * insertNext and insertPrev add or replace items at the ends and record loadDirection, which
 * onBindViewHolder later reads to choose where a nested list starts. Scroll and tap events from
 * every nested list pass through the replaceable lambda properties. All nested lists share one
 * RecycledViewPool, and destroy clears it, evicts the chapters' image URLs from Fresco's memory
 * cache and destroys every page adapter created.
 */
package com.garrero.app.partManga.adapter

import android.app.Activity
import android.net.Uri
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.lib.libcommon.util.ScrollListenerReattacher
import com.garrero.app.R
import com.garrero.app.partManga.bean.MangaVerticalChapterBean
import com.garrero.app.view.zoomable.OnTapGestureListener
import com.garrero.app.view.zoomable.PreCacheLayoutManager
import com.garrero.app.view.zoomable.ZoomableRecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipeline
import com.lib.libcommon.util.ViewUtils
import app.manga.ui.ChapterPrevRetryClickListener
import app.manga.ui.ChapterNextRetryClickListener

class VerticalMangaChapterAdapter(
        val activity: Activity,
        val chapters: ArrayList<MangaVerticalChapterBean>,
        val viewPager: ViewPager2) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), BaseMangaAdapterInterface {
    /**
     * Both flags start false and are only ever set to true, by setPrevRetry and setNextRetry;
     * nothing here resets them.
     */
    private var prevRetryEnabled: Boolean = false
    private var nextRetryEnabled: Boolean = false

    private var loadDirection: Int = 0//1下一章 -1上一章 0不加载
    /**
     * These default to no-ops; rvScrollListener and tapListener call whatever lambda is assigned
     * at the moment an event arrives, so callers may replace them at any time.
     */
    var touchListener: (x: Float, y: Float) -> Unit = { _: Float, _: Float -> Unit }
    var scrollStatListener: (recyclerView: RecyclerView?, newState: Int) -> Unit = { _: RecyclerView?, _: Int -> Unit }
    var scrollListener: (recyclerView: RecyclerView, dx: Int, dy: Int) -> Unit = { _: RecyclerView, _: Int, _: Int -> Unit }
    /**
     * Shared by every nested list, so page holders can be reused across chapters.
     */
    var recycledViewPool = RecyclerView.RecycledViewPool()
    val imageLoader: ImagePipeline = Fresco.getImagePipeline()

    @JvmField var onPrevRetry: () -> Unit = {}
    @JvmField var onNextRetry: () -> Unit = {}

    companion object {
        /**
         * Indexed by the view type from getItemViewType: 0 selects the chapter layout, 1 the retry
         * placeholder.
         */
        @JvmField
        val layoutIds = intArrayOf(R.layout.item_vertical_manga_chapter, R.layout.item_vertical_manga_retry)
    }

    /**
     * Value in dp. Example: pager height 1000px, 200dp at density 2 gives 400px, so the nested
     * list is 1800px tall with a -400px top margin, reaching 400px beyond each edge.
     */
    var preloadDistance = 200
    /**
     * Holds every nested adapter so destroy can release them; it grows by one each time a nested
     * list is first configured.
     */
    private val pageAdapters = ArrayList<VerticalMangaAdapter>()
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on every holder coming from onCreateViewHolder.
        val viewHolder = holder as ChapterPageHolder
        if (getItemViewType(position) == 0) {
            val data = chapters[position]
            viewHolder?.itemView?.findViewById<ZoomableRecyclerView>(R.id.rv_vertical_manga)?.apply {

                // Setup runs only on a view's first bind; a recycled holder keeps its layout
                // manager, adapter, pool and listeners.
                if (layoutManager == null || adapter == null) {
                    ViewUtils.setSize(this, -1, viewPager.measuredHeight + ViewUtils.dpToPx(preloadDistance) * 2)
                    ViewUtils.setMargins(this, top = -ViewUtils.dpToPx(preloadDistance))
                    layoutManager = PreCacheLayoutManager(activity, RecyclerView.VERTICAL, false)
                    setRecycledViewPool(this@VerticalMangaChapterAdapter.recycledViewPool)
                    this.adapter = VerticalMangaAdapter(activity, this).also {
                        it.preloadDistance = this@VerticalMangaChapterAdapter.preloadDistance
                        pageAdapters.add(it)
                    }
                    itemAnimator = null
                    setItemViewCacheSize(2)
                    setScaleFactor(2f)
                    setHasFixedSize(true)
                    setVertical(true)
                    setDoubleTap(false)
                    clipChildren = false
                    setTapListenerListener(tapListener)
                    addOnScrollListener(rvScrollListener)
                }
                // Resets zoom so a recycled list that was zoomed in another chapter starts at
                // scale 1.
                scale = 1.0f
                onScale(1f, 0.0f, 0.0f)
                (adapter as VerticalMangaAdapter).let {
                    it.refreshData(data.chapterId, data.urls, false, false)
                    // Only loadDirection -1 (after insertPrev) starts the chapter at its last
                    // page; 0 and 1 start at the top.
                    val s = {
                        ViewUtils.scrollToPosition(this, if (loadDirection != -1) 0 else it.itemCount - 1)
                    }
                    // The listener is detached during the programmatic jump so that scroll does
                    // not reach scrollListener, then handed to ScrollListenerReattacher on the
                    // next global layout.
                    removeOnScrollListener(rvScrollListener)
                    s()
                    viewTreeObserver.addOnGlobalLayoutListener(ScrollListenerReattacher(this, rvScrollListener))
                }
            }
        } else {
            val data = chapters[position]
            viewHolder?.itemView?.let {
                // Placeholder pages fill the whole pager.
                ViewUtils.setSize(it, -1, -1)
                when (chapters[position].type) {
                    MangaVerticalChapterBean.PREV -> {
                        // With retry enabled the placeholder shows the loading text and a tap goes
                        // to the click listener; otherwise it shows the no-page message and
                        // ignores taps.
                        if (prevRetryEnabled) {
                            it.findViewById<TextView>(R.id.tv_retry).setText(R.string.loading)
                            it.findViewById<TextView>(R.id.tv_retry).setOnClickListener(ChapterPrevRetryClickListener(this, position))
                        } else {
                            it.findViewById<TextView>(R.id.tv_retry).setText(R.string.no_page)
                            it.findViewById<TextView>(R.id.tv_retry).setOnClickListener(null)
                        }
                    }
                    MangaVerticalChapterBean.NEXT -> {
                        if (nextRetryEnabled) {
                            it.findViewById<TextView>(R.id.tv_retry).setText(R.string.loading)
                            it.findViewById<TextView>(R.id.tv_retry).setOnClickListener(ChapterNextRetryClickListener(this, position))
                        } else {
                            it.findViewById<TextView>(R.id.tv_retry).setText(R.string.no_page_next)
                            it.findViewById<TextView>(R.id.tv_retry).setOnClickListener(null)
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ChapterPageHolder(activity, layoutIds[viewType], ViewUtils.inflate(activity, layoutIds[viewType], parent, false))
    }

    /**
     * Example: hasPrev and hasNext both true gives [PREV, chapter, NEXT], and the pager jumps to
     * index 1 so the chapter, not the placeholder, is shown.
     */
    override fun refreshData(chapterId: Int, newList: List<String>?, hasPrev: Boolean, hasNext: Boolean) {
        loadDirection = 0
        chapters.clear()
        chapters.add(MangaVerticalChapterBean(chapterId, newList
                ?: emptyList()))
        notifyDataSetChanged()
        if (hasPrev) {
            chapters.add(0, MangaVerticalChapterBean(chapterId, type = MangaVerticalChapterBean.PREV))
            notifyItemInserted(0)
        }
        if (hasNext) {
            chapters.add(MangaVerticalChapterBean(chapterId, type = MangaVerticalChapterBean.NEXT))
            notifyItemInserted(chapters.size - 1)
        }
        viewPager.setCurrentItem(if (hasPrev) 1 else 0, false)

    }

    override fun getItemCount(): Int {
        return chapters.size
    }


    override fun insertNext(chapterId: Int, newList: List<String>?, hasNext: Boolean) {
        loadDirection = 1
        // Appends when the last item is a different chapter; when it is the NEXT placeholder or
        // the same chapter, it is replaced in place. Example: [PREV, A, NEXT] with insertNext(B,
        // hasNext = true) becomes [PREV, A, B], then [PREV, A, B, NEXT].
        if (chapters.last().chapterId != chapterId && chapters.last().type != MangaVerticalChapterBean.NEXT) {
            chapters.add(MangaVerticalChapterBean(chapterId, newList
                    ?: emptyList()))
            notifyItemInserted(chapters.size - 1)
        } else {
            chapters.remove(chapters.last())
            chapters.add(MangaVerticalChapterBean(chapterId, newList
                    ?: emptyList()))
            notifyItemChanged(chapters.size - 1)
        }
        if (hasNext) {
            // The new placeholder carries the id of the chapter just inserted.
            chapters.add(MangaVerticalChapterBean(chapterId, type = MangaVerticalChapterBean.NEXT))
            notifyItemInserted(chapters.size - 1)
        }
    }

    override fun insertPrev(chapterId: Int, newList: List<String>?, hasPrev: Boolean) {
        loadDirection = -1
        // Mirror of insertNext at the front: a PREV placeholder or the same chapter at index 0 is
        // replaced, any other chapter gets a new item before it.
        if (chapters.first().chapterId != chapterId && chapters.first().type != MangaVerticalChapterBean.PREV) {
            chapters.add(0, MangaVerticalChapterBean(chapterId, newList
                    ?: emptyList()))
            notifyItemInserted(0)
        } else {
            chapters.remove(chapters.first())
            chapters.add(0, MangaVerticalChapterBean(chapterId, newList
                    ?: emptyList()))
            notifyItemChanged(0)
        }
        if (hasPrev) {
            chapters.add(0, MangaVerticalChapterBean(chapterId, type = MangaVerticalChapterBean.PREV))
            notifyItemInserted(0)
        }
    }

    /**
     * A single item counts as having no previous chapter, even if it is a placeholder.
     */
    override fun hasPrev(): Boolean {
        if (chapters.size <= 1) {
            return false
        } else {
            return chapters.first().type == MangaVerticalChapterBean.PREV
        }
    }

    override fun hasNext(): Boolean {
        if (chapters.size <= 1) {
            return false
        } else {
            return chapters.last().type == MangaVerticalChapterBean.NEXT
        }
    }

    /**
     * Releases the shared pool, the cached images of every chapter still in the list, and all
     * nested adapters.
     */
    override fun destroy() {
        recycledViewPool.clear()
        chapters.forEach {
            it.urls.forEach {
                // Empty URL entries are skipped rather than parsed.
                if (it.isNotEmpty()) {
                    imageLoader.evictFromMemoryCache(Uri.parse(it))
                }
            }
        }
        pageAdapters.forEach {
            it?.destroy()
        }
        pageAdapters.clear()
    }

    override fun disableLoad() {
        // Only the first and last items are marked; with one item both refer to the same bean.
        if (chapters.size >= 1) {
            chapters.first().loaded = true
            chapters.last().loaded = true
        }
    }

    override fun enableLoad() {
        if (chapters.size >= 1) {
            chapters.first().loaded = false
            chapters.last().loaded = false
        }
    }

    override fun setPrevRetry(listener: () -> Unit) {
        prevRetryEnabled = true
        onPrevRetry = listener
        // Expects a non-empty list, since chapters[0] throws on an empty one; the rebind makes the
        // placeholder pick up the loading text and click listener.
        if (chapters[0].type == MangaVerticalChapterBean.PREV) {
            notifyItemChanged(0)
        }
    }

    override fun setNextRetry(listener: () -> Unit) {
        nextRetryEnabled = true
        onNextRetry = listener
        // Same pattern as setPrevRetry but for the trailing NEXT placeholder.
        if (chapters.last().type == MangaVerticalChapterBean.NEXT) {
            notifyItemChanged(chapters.lastIndex)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // PREV and NEXT placeholders map to type 1; every real chapter maps to type 0.
        return if (chapters[position].type == MangaVerticalChapterBean.PREV || chapters[position].type == MangaVerticalChapterBean.NEXT) {
            1
        } else {
            0
        }
    }

    /**
     * Single instance added to every nested list, forwarding both scroll callbacks to the current
     * lambdas.
     */
    private val rvScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            scrollStatListener(recyclerView, newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            scrollListener(recyclerView, dx, dy)
        }
    }

    private val tapListener = object : OnTapGestureListener {
        override fun onSingleTap(x: Float, y: Float) {
            touchListener(x, y)
        }

        // Long presses are ignored.
        override fun onLongPress(x: Float, y: Float) {

        }
    }

    fun getCurrentRecyclerView(): RecyclerView? {
        // Looks up ViewPager2's inner RecyclerView, takes the item view at the current position
        // and returns its first child if that is a RecyclerView; a placeholder page or any missing
        // step gives null.
        return ViewUtils.findRecyclerView(viewPager)?.layoutManager?.findViewByPosition(viewPager.currentItem)?.let { (it as ViewGroup).getChildAt(0) as? RecyclerView }
    }
}
