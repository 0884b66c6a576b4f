// Stand-in for zhpan BannerViewPager (not served here): a small banner over androidx ViewPager2 (its pager has the
// id vp_main, as in the library). refreshData() sets the pages, startLoop() turns them every interval while auto play is on,
// and round-rect sliders mark the current page (the app's indicator style and slide mode, 4 and 4).
package com.zhpan.bannerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.max

class BannerViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val viewPager = ViewPager2(context).apply { id = resources.getIdentifier("vp_main", "id", context.packageName) }
    private var adapter: BaseBannerAdapter<Any?, BaseViewHolder<Any?>>? = null
    private var interval = 3000L
    private var autoPlay = true
    private var revealWidth = 0
    private var pageMargin = 0
    private var pageTransformer: ViewPager2.PageTransformer? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var sliderGap = 8 * resources.displayMetrics.density
    private var normalWidth = sliderGap
    private var checkedWidth = sliderGap
    private var normalColor = Color.GRAY
    private var checkedColor = Color.WHITE
    private var indicatorHeight = sliderGap / 2
    private var indicatorBottom = sliderGap
    private var indicatorPosition = 0f
    /**
     * Touching the pager does not pause this loop here, unlike the library, which stops it on
     * touch down and starts it again on release.
     */
    private val loop = object : Runnable {
        override fun run() {
            val count = adapter?.itemCount ?: 0
            if (count < 2) return
            val next = (viewPager.currentItem + 1) % count
            // Past the last page this jumps straight back to page 0 without animation, where the
            // library, with looping on, keeps paging forward.
            viewPager.setCurrentItem(next, next != 0)
            postDelayed(this, interval)
        }
    }

    val currentItem: Int
        get() = viewPager.currentItem

    init {
        addView(viewPager, LayoutParams(-1, -1))
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                indicatorPosition = position + positionOffset
                invalidate()
            }
        })
    }

    /**
     * Like the other setters here it returns nothing, where the library's setters return the
     * banner for chaining.
     */
    fun setOffScreenPageLimit(limit: Int) {
        viewPager.offscreenPageLimit = limit
    }

    @Suppress("UNCHECKED_CAST")
    fun setAdapter(adapter: BaseBannerAdapter<*, *>) {
        this.adapter = adapter as BaseBannerAdapter<Any?, BaseViewHolder<Any?>>
    }

    // ViewPager2 keeps its own page scroll duration
    fun setScrollDuration(duration: Int) {}

    fun setInterval(interval: Int) {
        this.interval = interval.toLong()
    }

    fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
    }

    fun setRevealWidth(revealWidth: Int) {
        this.revealWidth = revealWidth
    }

    fun setPageMargin(pageMargin: Int) {
        this.pageMargin = pageMargin
    }

    fun setPageTransformer(transformer: ViewPager2.PageTransformer) {
        pageTransformer = transformer
    }

    // one indicator look only: round-rect sliders, the current one widened
    fun setIndicatorStyle(style: Int) {}

    fun setIndicatorSlideMode(slideMode: Int) {}

    fun setIndicatorSliderGap(gap: Int) {
        sliderGap = gap.toFloat()
    }

    fun setIndicatorSliderWidth(normalWidth: Int, checkedWidth: Int) {
        this.normalWidth = normalWidth.toFloat()
        this.checkedWidth = checkedWidth.toFloat()
    }

    fun setIndicatorSliderColor(normalColor: Int, checkedColor: Int) {
        this.normalColor = normalColor
        this.checkedColor = checkedColor
    }

    fun setIndicatorHeight(height: Int) {
        indicatorHeight = height.toFloat()
    }

    fun setIndicatorMargin(left: Int, top: Int, right: Int, bottom: Int) {
        // Only the bottom margin is used here; left, top and right are ignored, while the library
        // places the indicator with all four.
        indicatorBottom = bottom.toFloat()
    }

    fun registerOnPageChangeCallback(callback: ViewPager2.OnPageChangeCallback) {
        viewPager.registerOnPageChangeCallback(callback)
    }

    fun create() {
        (viewPager.getChildAt(0) as RecyclerView).apply {
            setPadding(revealWidth + pageMargin, 0, revealWidth + pageMargin, 0)
            clipToPadding = false
        }
        viewPager.setPageTransformer(CompositePageTransformer().apply {
            addTransformer(MarginPageTransformer(pageMargin))
            pageTransformer?.let { addTransformer(it) }
        })
        viewPager.adapter = adapter
    }

    fun refreshData(list: List<Any?>?) {
        val adapter = adapter ?: return
        stopLoop()
        adapter.setData(list ?: emptyList())
        adapter.notifyDataSetChanged()
        invalidate()
        startLoop()
    }

    fun startLoop() {
        stopLoop()
        if (autoPlay && (adapter?.itemCount ?: 0) > 1) postDelayed(loop, interval)
    }

    fun stopLoop() {
        removeCallbacks(loop)
    }

    override fun onDetachedFromWindow() {
        stopLoop()
        super.onDetachedFromWindow()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val count = adapter?.itemCount ?: 0
        if (count < 2) return
        val widths = FloatArray(count) { normalWidth + (checkedWidth - normalWidth) * max(0f, 1 - abs(it - indicatorPosition)) }
        var x = (width - widths.sum() - sliderGap * (count - 1)) / 2
        val top = height - indicatorBottom - indicatorHeight
        for (i in 0 until count) {
            paint.color = if (i == (indicatorPosition + 0.5f).toInt()) checkedColor else normalColor
            canvas.drawRoundRect(x, top, x + widths[i], top + indicatorHeight, indicatorHeight / 2, indicatorHeight / 2, paint)
            x += widths[i] + sliderGap
        }
    }
}
