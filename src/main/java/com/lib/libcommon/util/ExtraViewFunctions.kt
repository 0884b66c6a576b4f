/*
 * Kotlin extensions and top-level helpers for everyday view work: visibility, dp conversion,
 * inflation, throttled clicks, size and margins, status bar spacing, Fresco image loading, input
 * fields, RecyclerView updates and SmartRefreshLayout states. Most are one-line wrappers, and many
 * alternative names forward to one implementation, such as the click aliases to click and
 * setMargins to setMargin. Helpers that edit layoutParams read the current ones, change them and
 * assign them back, so the view requests a new layout.
 */
package com.lib.libcommon.util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.gyf.immersionbar.ImmersionBar
import com.lib.libcommon.bean.BaseBean
import com.scwang.smart.refresh.layout.api.RefreshLayout

// ---- 显示/隐藏 ----
fun View.show() { visibility = View.VISIBLE }

fun View.hide() { visibility = View.GONE }

/**
 * Unlike hide, the view keeps its space in the layout.
 */
fun View.invisible() { visibility = View.INVISIBLE }

fun show(vararg views: View) = views.forEach { it.show() }

fun hide(vararg views: View) = views.forEach { it.hide() }

fun View.isVisible(): Boolean = visibility == View.VISIBLE

val View.isVisible: Boolean
    /**
     * The JVM name keeps this getter from clashing with the isVisible function, since both would
     * otherwise compile to isVisible(View).
     */
    @JvmName("isVisibleProp") get() = isVisible()

fun View.disable() { isEnabled = false }

// 布局完成后执行一次
fun View.doOnLayout(action: (view: View) -> Unit) =
    viewTreeObserver.addOnGlobalLayoutListener(OnceAfterLayoutListener(this) { action(this) })

/**
 * Same as doOnLayout, for callers whose action does not need the view.
 */
fun onLayoutReady(view: View, action: () -> Unit) = view.doOnLayout { action() }

// ---- dp 转 px ----
fun dp(value: Number): Int = (value.toFloat() * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

/**
 * The JVM name avoids a clash with the top-level dp(Number), which has the same JVM signature.
 */
@JvmName("dpOf")
fun Number.dp(): Int = dp(this)

val Number.dp: Int get() = dp(this)

/**
 * Unrounded version of dp: 10 at density 2.75 gives 27.5, while dp gives 28 because it adds 0.5
 * before truncating; both read the system display metrics, so no Context is needed.
 */
fun dp2pxF(value: Number): Float = value.toFloat() * Resources.getSystem().displayMetrics.density

val Number.dp_f: Float get() = dp2pxF(this)

// ---- inflate ----
fun Context.inflate(@LayoutRes layoutId: Int, root: ViewGroup?): View = LayoutInflater.from(this).inflate(layoutId, root)

/**
 * With a null root the view is not attached, and layout params written on the XML root are not
 * applied.
 */
fun Context.inflate(@LayoutRes layoutId: Int): View = inflate(layoutId, null)

/**
 * attach defaults to whether a root is given, so passing a parent attaches by default; when
 * attached, the inflater returns the root rather than the new view, and the cast to T is
 * unchecked.
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> Context.inflate(@LayoutRes layoutId: Int, root: ViewGroup? = null, attach: Boolean = root != null): T =
    LayoutInflater.from(this).inflate(layoutId, root, attach) as T

// ---- 防重复点击 ----
fun View.click(time: Long = 500L, callback: (view: View) -> Unit) =
    setOnClickListener(ThrottledClickListener(callback, 0L, time))

/**
 * This and the aliases below through setDebouncedClick all call click with the 500 ms default
 * unless a time is passed; setOnClick and setDebouncedClick always use the default.
 */
fun View.clickWithDelay(time: Long = 500L, block: (view: View) -> Unit) = click(time, block)

fun View.onClick(time: Long = 500L, onClickListener: (view: View) -> Unit) = click(time, onClickListener)

fun View.setClickDebounce(time: Long = 500L, action: (view: View) -> Unit) = click(time, action)

fun View.setClickListener(time: Long = 500L, onClick: (view: View) -> Unit) = click(time, onClick)

fun View.setDebounceClickListener(debounceTime: Long = 500L, onClick: (view: View) -> Unit) = click(debounceTime, onClick)

fun View.throttleClick(time: Long = 500L, click: (view: View) -> Unit) = click(time, click)

fun View.clickThrottled(time: Long = 500L, function: (view: View) -> Unit) = click(time, function)

/**
 * The action receives no view.
 */
fun View.setOnClick(action: () -> Unit) = click { action() }

fun View.setDebouncedClick(action: (view: View) -> Unit) = click(callback = action)

@JvmName("debounceClickOf")
fun debounceClick(view: View, callback: (view: View) -> Unit) = view.click(callback = callback)

/**
 * Replaces any listener, including one set by click.
 */
fun View.clearClick() = setOnClickListener(null)

fun cancelDebounce(view: View) = view.clearClick()

// ---- 尺寸/边距 ----
fun View.setSize(width: Int = layoutParams.width, height: Int = layoutParams.height) {
    // Requires existing layoutParams, as the defaults read them; passing only height keeps the
    // current width.
    layoutParams = layoutParams.apply {
        this.width = width
        this.height = height
    }
}

fun View.setMargin(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    // Views whose params are not MarginLayoutParams are left unchanged; null arguments keep the
    // current margin, so setMargin(top = 8) changes only the top.
    val lp = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    lp.setMargins(left ?: lp.leftMargin, top ?: lp.topMargin, right ?: lp.rightMargin, bottom ?: lp.bottomMargin)
    // Assigning the params back makes the view request a layout so the new margins take effect.
    layoutParams = lp
}

fun View.setMargins(leftMargin: Int? = null, topMargin: Int? = null, rightMargin: Int? = null, bottomMargin: Int? = null) =
    setMargin(leftMargin, topMargin, rightMargin, bottomMargin)

/**
 * Sets start and end margins, which follow layout direction, unlike setMargin's left and right;
 * null leaves that side as it was.
 */
fun margin(view: View, start: Int? = null, end: Int? = null) {
    val lp = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
    start?.let { lp.marginStart = it }
    end?.let { lp.marginEnd = it }
    view.layoutParams = lp
}

/**
 * Each side defaults to its current padding, so callers pass only the sides they change.
 */
fun View.setPaddings(left: Int = paddingLeft, top: Int = paddingTop, right: Int = paddingRight, bottom: Int = paddingBottom) =
    setPadding(left, top, right, bottom)

fun View.applyLayerType() = setLayerType(View.LAYER_TYPE_HARDWARE, null)

// 渐变透明度的标题栏控件各自使用独立的drawable
fun View.applyColor() {
    // mutate returns the same drawable instance, so nothing needs to be reassigned after it.
    background?.mutate()
    (this as? ImageView)?.drawable?.mutate()
}

/**
 * The size is in raw pixels and is not scaled by the user's font size setting.
 */
fun TextView.setTextSizePx(size: Float) = setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size)

// ---- 状态栏 ----
// 顶部留出状态栏高度，height>0时视图高度为状态栏+height
fun View.setStatusBarPadding(activity: Activity, height: Int = 0) {
    // The top padding is replaced rather than added to, so a second call does not double it; with
    // a 24 px bar and height 48 the view becomes 72 px tall with 24 px top padding.
    val bar = ImmersionBar.getStatusBarHeight(activity)
    setPadding(paddingLeft, bar, paddingRight, paddingBottom)
    // setSize needs the view to already have layoutParams.
    if (height > 0) setSize(height = bar + height)
}

fun setupStatusBar(view: View, activity: Activity) = view.setStatusBarPadding(activity)

/**
 * Only the top margin changes, and only when the params are MarginLayoutParams.
 */
fun View.setStatusBarMargin(activity: Activity) = setMargin(top = ImmersionBar.getStatusBarHeight(activity))

// 返回按钮关闭页面
fun Toolbar.setupToolbar(activity: Activity) = setNavigationOnClickListener { activity.onBackPressed() }

/**
 * The JVM name avoids a clash with the extension above, which compiles to the same
 * setupToolbar(Toolbar, Activity) signature.
 */
@JvmName("setupToolbarOf")
fun setupToolbar(toolbar: Toolbar, activity: Activity) = toolbar.setupToolbar(activity)

// ---- 图片(Fresco) ----
fun SimpleDraweeView.loadImage(url: String?, width: Int, height: Int) {
    // A null url becomes an empty Uri; a resize is requested only when both sizes are positive, so
    // 0 or a negative value loads with no resize hint.
    val builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url ?: ""))
    if (width > 0 && height > 0) builder.resizeOptions = ResizeOptions(width, height)
    // Passing the old controller lets Fresco reuse it instead of building a new one each time.
    controller = Fresco.newDraweeControllerBuilder().setOldController(controller).setImageRequest(builder.build()).build()
}

/**
 * The JVM name avoids a clash with the extension loadImage, which has the same JVM signature.
 */
@JvmName("loadImageOf")
fun loadImage(view: SimpleDraweeView, url: String?, width: Int, height: Int) = view.loadImage(url, width, height)

// ---- 输入框 ----
// 软键盘完成/回车时执行
fun TextView.setOnImeDone(action: () -> Unit) = setOnEditorActionListener { _, id, event ->
    if (event == null || event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP || id != 0) {
        // Reached when there is no key event, as with a soft keyboard action, on an Enter key
        // release, or for any nonzero action id; the event is then consumed, while an Enter press
        // with id 0 returns false so only the release fires.
        action()
        true
    } else false
}

fun TextView.onEditFocusLost(action: () -> Unit) = setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) action() }

/**
 * Replaces any touch listener the view had, and hides the keyboard on every press down.
 */
fun View.setHideKeyboardOnTouch(activity: Activity) = setOnTouchListener { v, event ->
    if (event.action == MotionEvent.ACTION_DOWN)
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(v.windowToken, 0)
    // Returning false lets the touch still reach the view's own handling and click listeners.
    false
}

/**
 * Only afterTextChanged runs the action, once per edit, and the action does not receive the text.
 */
fun TextView.setTextChangedCallback(action: () -> Unit) = addTextChangedListener(object : android.text.TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: android.text.Editable?) = action()
})

fun setFilters(view: TextView, filters: Array<android.text.InputFilter>) {
    view.filters = filters
}

fun TextView.setInputFilters(filters: Array<android.text.InputFilter>) = setFilters(this, filters)

// ---- RecyclerView ----
// 用新数据替换列表；给了DiffUtil时按差异刷新
@Suppress("UNCHECKED_CAST")
fun <T> RecyclerView.updateList(list: MutableList<T>, newList: List<T>, callback: BaseDiffUtil<out BaseBean>? = null) {
    // The old contents are copied before list is cleared, because the diff needs both versions;
    // newList must not be list itself, or the clear empties both.
    val old = ArrayList(list)
    list.clear()
    list.addAll(newList)
    // list is updated even when the view has no adapter yet.
    val adapter = adapter ?: return
    // Without a callback every row is redrawn.
    if (callback == null) return adapter.notifyDataSetChanged()
    // The callback gets both lists, then the diff runs on the calling thread; its items are cast
    // to BaseBean unchecked, so the lists must hold BaseBean subtypes the callback can compare.
    val diff = callback as BaseDiffUtil<BaseBean>
    diff.oldList = old as List<BaseBean>
    diff.newList = newList as List<BaseBean>
    DiffUtil.calculateDiff(diff).dispatchUpdatesTo(adapter)
}

// list 已由调用方更新，只通知刷新
fun <T> RecyclerView.setItems(list: List<T>, newList: List<T>) = adapter?.notifyDataSetChanged()

/**
 * Expects newList to be already appended to list: the range starts at list.size - newList.size, so
 * 10 items after adding 3 notifies 3 inserted at 7.
 */
fun <T> RecyclerView.addItems(list: List<T>, newList: List<T>) =
    adapter?.notifyItemRangeInserted(list.size - newList.size, newList.size)

fun RecyclerView.scrollToItem(position: Int, snap: Int = LinearSmoothScroller.SNAP_TO_START) {
    // snap chooses where the target item lands, by default SNAP_TO_START.
    val scroller = SnapSmoothScroller(this, snap, context)
    scroller.targetPosition = position
    // Nothing scrolls without a layout manager.
    layoutManager?.startSmoothScroll(scroller)
}

fun RecyclerView.safeScrollToPosition(position: Int) {
    // Out-of-range positions are ignored, and so is every position when there is no adapter.
    if (position >= 0 && position < (adapter?.itemCount ?: 0)) scrollToPosition(position)
}

/**
 * Returns null and does nothing unless the layout manager is a LinearLayoutManager or a subclass
 * such as GridLayoutManager; offset is measured from the list's start edge.
 */
fun RecyclerView.scrollToPositionWithOffset(position: Int, offset: Int = 0) =
    (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, offset)

fun RecyclerView.hasLayoutManager(): Boolean = layoutManager != null

/**
 * Checks vertical scrolling only, so a horizontal list returns false.
 */
fun RecyclerView.isScrollable(): Boolean = canScrollVertically(1) || canScrollVertically(-1)

// 每个item的上下间距
fun RecyclerView.setItemSpacing(top: Int = 0, bottom: Int = 0, vertical: Int = 0) =
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        // The same offsets apply to every item, so the gap between two rows is the upper row's
        // bottom plus vertical and the lower row's top: top 4 and vertical 8 give 12 px; each call
        // adds another decoration, and their offsets add up.
        override fun getItemOffsets(outRect: android.graphics.Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.top = top
            outRect.bottom = bottom + vertical
        }
    })

/**
 * Returns the pager's first child when it is a RecyclerView, otherwise null.
 */
fun ViewPager2.getRecyclerView(): RecyclerView? = getChildAt(0) as? RecyclerView

// ---- SmartRefreshLayout ----
fun RefreshLayout.finishLoading() {
    // Ends both the refresh and the load-more indicator, whichever is running.
    finishRefresh()
    finishLoadMore()
}

/**
 * Ends loading and marks that there is no more data to load.
 */
fun RefreshLayout.finishLoadingNoMore() {
    finishRefresh()
    finishLoadMoreWithNoMoreData()
}

fun finishRefresh(layout: RefreshLayout) = layout.finishLoading()

fun RefreshLayout.setNoMoreData() = finishLoadMoreWithNoMoreData()

/**
 * Clears the no-more-data state so loading more works again.
 */
fun RefreshLayout.setHasMoreData() = setNoMoreData(false)

/**
 * Finishes refresh and clears no-more-data, as when a list is reloaded from its first page.
 */
fun RefreshLayout.resetRefresh() {
    finishRefresh()
    resetNoMoreData()
}

fun RefreshLayout.enableLoadMore() = setEnableLoadMore(true)

fun RefreshLayout.disableLoadMore() = setEnableLoadMore(false)
