/*
 * Static facade for Java callers: each member is @JvmStatic, and most forward to the extensions in
 * this package, often under several names for one call. Members taking an owner resolve it through
 * context: a Context is used directly, a Fragment gives its attached context, and anything else,
 * null included, falls back to the application.
 */
package com.lib.libcommon.util

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.facebook.drawee.view.SimpleDraweeView
import com.garrero.app.partManga.mvp.contract.MangaReaderContract
import com.google.gson.JsonElement
import com.lib.libcommon.bean.BaseBean
import com.scwang.smart.refresh.layout.api.RefreshLayout
import java.io.File
import java.security.MessageDigest
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// 供以 ViewUtils.xxx(view, ...) 方式调用的工具集合，实现见同包的扩展函数
object ViewUtils {

    /**
     * A Fragment that is not attached throws from requireContext.
     */
    private fun context(owner: Any?): Context = when (owner) {
        is Context -> owner
        is Fragment -> owner.requireContext()
        else -> com.lib.framework.BaseApplication.instance
    }

    // ---- 显示/隐藏 ----
    @JvmStatic fun show(view: View?) = view?.show()
    /**
     * show, visible and showView all set VISIBLE, and a null view is ignored.
     */
    @JvmStatic fun visible(view: View?) = view?.show()
    @JvmStatic fun showView(view: View?) = view?.show()
    /**
     * hide, gone and hideView set GONE, which frees the view's space; invisible keeps it.
     */
    @JvmStatic fun hide(view: View?) = view?.hide()
    @JvmStatic fun gone(view: View?) = view?.hide()
    @JvmStatic fun hideView(view: View?) = view?.hide()
    @JvmStatic fun invisible(view: View?) = view?.invisible()
    @JvmStatic fun isVisible(view: View) = view.isVisible()

    // ---- 资源 ----
    @JvmStatic fun dp(value: Number) = com.lib.libcommon.util.dp(value)
    /**
     * dp, dpToPx and dp2px all return the same rounded pixel count.
     */
    @JvmStatic fun dpToPx(value: Number) = com.lib.libcommon.util.dp(value)
    @JvmStatic fun dp2px(value: Number) = com.lib.libcommon.util.dp(value)
    @JvmStatic fun getString(res: Int) = com.lib.libcommon.util.getString(res)
    /**
     * Reads the string as stored, with no formatting.
     */
    @JvmStatic fun getString(owner: Any?, res: Int) = context(owner).getString(res)
    @JvmStatic fun getStringRes(res: Int) = com.lib.libcommon.util.getString(res)
    @JvmStatic fun getResString(owner: Any?, res: Int) = context(owner).getString(res)
    /**
     * These formatting variants use the application context; with no arguments they return the
     * plain string.
     */
    @JvmStatic fun getFormatString(res: Int, vararg args: Any?) = com.lib.libcommon.util.getString(res, *args)
    @JvmStatic fun formatString(res: Int, vararg args: Any?) = com.lib.libcommon.util.getString(res, *args)
    /**
     * Takes no format arguments and returns the string as stored.
     */
    @JvmStatic fun formatString(owner: Any?, res: Int) = context(owner).getString(res)
    @JvmStatic fun format(res: Int, vararg args: Any?) = com.lib.libcommon.util.getString(res, *args)
    @JvmStatic fun formatStringRes(res: Int, vararg args: Any?) = com.lib.libcommon.util.getString(res, *args)
    /**
     * Formats against the owner's context rather than the application's.
     */
    @JvmStatic fun getFormattedString(owner: Any?, res: Int, vararg args: Any?) = com.lib.libcommon.util.getString(context(owner), res, *args)
    @JvmStatic fun getColor(res: Int) = com.lib.libcommon.util.getColor(res)
    @JvmStatic fun getColor(owner: Any?, res: Int) = com.lib.libcommon.util.getColor(context(owner), res)
    @JvmStatic fun getColorRes(owner: Any?, res: Int) = com.lib.libcommon.util.getColor(context(owner), res)
    @JvmStatic fun inflate(context: Context, res: Int): View = context.inflate(res)
    /**
     * With attach true the parent is returned instead of the inflated view.
     */
    @JvmStatic fun inflate(context: Context, res: Int, parent: ViewGroup?, attach: Boolean): View =
        context.inflate<View>(res, parent, attach)

    // ---- 点击 ----
    @JvmStatic fun setDebouncedClick(view: View, time: Long = 500L, action: (View) -> Unit) = view.click(time, action)
    /**
     * This and the click helpers below use click's 500 ms default; only setDebouncedClick above
     * takes a time.
     */
    @JvmStatic fun setDebouncedClickListener(view: View, action: (View) -> Unit) = view.click(callback = action)
    @JvmStatic fun setThrottledClick(view: View, action: (View) -> Unit) = view.click(callback = action)
    @JvmStatic fun setThrottledClickListener(view: View, action: (View) -> Unit) = view.click(callback = action)
    @JvmStatic fun setOnSingleClick(view: View, action: (View) -> Unit) = view.click(callback = action)
    @JvmStatic fun clickThrottle(view: View, action: (View) -> Unit) = view.click(callback = action)
    @JvmStatic fun setClickListener(view: View, click: (View) -> Unit) = view.click(callback = click)
    @JvmStatic fun onClick(view: View, block: (View) -> Unit) = view.click(callback = block)
    /**
     * The action receives no view.
     */
    @JvmStatic fun setOnClick(view: View, action: () -> Unit) = view.setOnClick(action)
    @JvmStatic fun clearClick(view: View) = view.clearClick()
    @JvmStatic fun removeOnClick(view: View) = view.clearClick()
    /**
     * Both fire on the same IME and Enter conditions as setOnImeDone.
     */
    @JvmStatic fun setOnImeDoneListener(view: TextView, action: () -> Unit) = view.setOnImeDone(action)
    @JvmStatic fun setOnEnterAction(view: TextView, action: () -> Unit) = view.setOnImeDone(action)
    @JvmStatic fun setInputFilters(view: TextView, filters: Array<android.text.InputFilter>) = setFilters(view, filters)

    // 按下时缩小、抬起时恢复的点击反馈
    @JvmStatic fun bounce(view: View) = view.setOnTouchListener { v, event ->
        val scale = if (event.action == MotionEvent.ACTION_DOWN) 0.9f else 1f
        // Any action other than a press down, including up, cancel and move, animates back to full
        // size; a view has one touch listener, so this replaces one set by setHideKeyboardOnTouch
        // and the other way round.
        v.animate().scaleX(scale).scaleY(scale).setDuration(100).start()
        // Returning false lets clicks and the view's own touch handling still run.
        false
    }

    // ---- 尺寸/边距 ----
    @JvmStatic fun setSize(view: View, width: Int, height: Int) = view.setSize(width, height)
    /**
     * setMargins and setMargin differ only in parameter names; null keeps a side.
     */
    @JvmStatic fun setMargins(view: View, left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) =
        view.setMargin(left, top, right, bottom)
    @JvmStatic fun setMargin(view: View, leftMargin: Int? = null, topMargin: Int? = null, rightMargin: Int? = null, bottomMargin: Int? = null) =
        view.setMargin(leftMargin, topMargin, rightMargin, bottomMargin)
    /**
     * Changes only the bottom padding; the other sides keep their values.
     */
    @JvmStatic fun setPadding(view: View, bottom: Int) = view.setPaddings(bottom = bottom)

    // tab 文字视图的宽高
    @JvmStatic fun setPadding(view: View, width: Int, height: Int) {
        // Unlike setSize, this also works on a view with no params yet, by creating them with the
        // given size.
        view.layoutParams = (view.layoutParams ?: ViewGroup.LayoutParams(width, height)).apply {
            this.width = width
            this.height = height
        }
    }

    /**
     * Both set the size in pixels.
     */
    @JvmStatic fun setTextSize(view: TextView, size: Float) = view.setTextSizePx(size)
    @JvmStatic fun setTextSizePx(view: TextView, size: Float) = view.setTextSizePx(size)
    @JvmStatic fun setupTextStyle(view: TextView) { view.gravity = Gravity.START }
    /**
     * Both add the status bar height as top padding with no extra height.
     */
    @JvmStatic fun fitStatusBar(view: View, activity: Activity) = view.setStatusBarPadding(activity)
    @JvmStatic fun setStatusBarHeight(view: View, activity: Activity) = view.setStatusBarPadding(activity)
    @JvmStatic fun setupToolbar(toolbar: Toolbar, activity: Activity) = toolbar.setupToolbar(activity)

    // 需要时才出现的控件：稍后再显示，避免闪烁
    @JvmStatic fun afterDelay(view: View, action: () -> Unit) = view.postDelayed(action, 500L)
    /**
     * Moves the view to the front of its parent's drawing order.
     */
    @JvmStatic fun attach(view: View) = view.bringToFront()
    // 弹出层自身消费点击，避免传给背后的遮罩
    @JvmStatic fun initPopup(view: View) { view.isClickable = true }

    // ---- 图片 ----
    @JvmStatic fun loadImage(view: SimpleDraweeView?, url: String?, width: Int, height: Int) = view?.loadImage(url, width, height)
    /**
     * A null view is ignored.
     */
    @JvmStatic fun setImage(view: SimpleDraweeView?, url: String?, width: Int, height: Int) = view?.loadImage(url, width, height)

    // ---- 列表/刷新 ----
    @JvmStatic fun <T> updateList(view: RecyclerView, list: MutableList<T>, newList: List<T>) = view.updateList(list, newList)
    /**
     * updateList, refreshList and replaceList all replace the contents without a diff callback, so
     * the whole adapter is redrawn.
     */
    @JvmStatic fun <T> refreshList(view: RecyclerView, list: MutableList<T>, newList: List<T>) = view.updateList(list, newList)
    @JvmStatic fun <T> replaceList(view: RecyclerView, list: MutableList<T>, newList: List<T>) = view.updateList(list, newList)
    /**
     * Appends first and then notifies, because addItems computes the start of the inserted range
     * from the already grown list.
     */
    @JvmStatic fun <T> appendList(view: RecyclerView, list: MutableList<T>, newList: List<T>) {
        list.addAll(newList)
        view.addItems(list, newList)
    }
    /**
     * Jumps without animation and without the range check in safeScrollToPosition.
     */
    @JvmStatic fun scrollToPosition(view: RecyclerView, position: Int) = view.scrollToPosition(position)
    /**
     * A null view reports false; a list too short to scroll reports true for both checks.
     */
    @JvmStatic fun isScrolledToTop(view: RecyclerView?) = view?.canScrollVertically(-1) == false
    @JvmStatic fun isScrolledToBottom(view: RecyclerView?) = view?.canScrollVertically(1) == false
    @JvmStatic fun finishLoadMore(layout: RefreshLayout) = layout.finishLoadMore()
    @JvmStatic fun finishLoadMoreNoData(layout: RefreshLayout) = layout.finishLoadMoreWithNoMoreData()
    @JvmStatic fun setNoMoreData(layout: RefreshLayout) = layout.setNoMoreData()
    @JvmStatic fun resetRefresh(layout: RefreshLayout) = layout.resetRefresh()
    /**
     * Ends both refresh and load-more.
     */
    @JvmStatic fun stopLoading(layout: RefreshLayout) = layout.finishLoading()

    // ---- ViewPager2 ----
    @JvmStatic fun getRecyclerView(pager: ViewPager2) = pager.getRecyclerView()
    @JvmStatic fun findRecyclerView(pager: ViewPager2) = pager.getRecyclerView()
    /**
     * Removes the overscroll effect from the pager's inner RecyclerView; nothing happens if it is
     * not found.
     */
    @JvmStatic fun disableOverScroll(pager: ViewPager2) { pager.getRecyclerView()?.overScrollMode = View.OVER_SCROLL_NEVER }
    @JvmStatic fun initPager(pager: ViewPager2) = disableOverScroll(pager)
    @JvmStatic fun initViewPager(pager: ViewPager2) = disableOverScroll(pager)
    @JvmStatic fun setupInnerRecyclerView(pager: ViewPager2) = disableOverScroll(pager)
    /**
     * Moves one page from the current item; the index is not checked here.
     */
    @JvmStatic fun nextPage(pager: ViewPager2) { pager.currentItem = pager.currentItem + 1 }
    @JvmStatic fun prevPage(pager: ViewPager2) { pager.currentItem = pager.currentItem - 1 }
    @JvmStatic fun dragNext(pager: ViewPager2) = nextPage(pager)
    @JvmStatic fun dragPrev(pager: ViewPager2) = prevPage(pager)
    /**
     * Both pass null as the presenter call's second argument.
     */
    @JvmStatic fun loadPrevChapter(presenter: MangaReaderContract.Presenter, mangaId: Int) = presenter.loadReaderPrev(mangaId, null)
    @JvmStatic fun loadNextChapter(presenter: MangaReaderContract.Presenter, mangaId: Int) = presenter.loadReaderNext(mangaId, null)

    // ---- 文本/数字 ----
    @JvmStatic fun maskPhone(phone: String?) = phone.maskPhone()
    /**
     * Forwards time, pattern and locale.
     */
    @JvmStatic fun formatDate(time: Long?, pattern: String, locale: Locale? = null, style: Int = 0) = com.lib.libcommon.util.formatDate(time, pattern, locale)
    @JvmStatic fun formatTime(time: Long) = com.lib.libcommon.util.formatTime(time)
    /**
     * The value is turned into a string and parsed leniently: null or non-numeric gives 0.00, and
     * 3 gives 3.00.
     */
    @JvmStatic fun formatMoney(value: Any?) = String.format(Locale.getDefault(), "%.2f", value?.toString().toSafeDouble())
    /**
     * 3.0 gives 3, 2.5 gives 2.5, and null gives 0.
     */
    @JvmStatic fun formatPoint(value: Any?) = value?.toString().formatPoint()
    /**
     * Trims and parses, giving 0 when that fails.
     */
    @JvmStatic fun safeInt(value: String?) = value.toIntOrDefault(0)
    @JvmStatic fun parseColorPart(value: String) = value.toIntOrDefault(0)
    /**
     * A null list gives an empty string.
     */
    @JvmStatic fun join(list: List<String>?, separator: String) = list?.joinToString(separator) ?: ""
    @JvmStatic fun joinTags(list: List<String>?, separator: String) = join(list, separator)
    /**
     * True for objects and arrays, false for primitives and JSON null.
     */
    @JvmStatic fun checkJson(json: JsonElement) = json.isJsonObject || json.isJsonArray

    /**
     * MD5 of the text's UTF-8 bytes as 32 lowercase hex characters, each byte, negative ones
     * included, giving two digits; getMapMd5 hashes {b=2, a=1} as a=1&b=2, with values not
     * escaped.
     */
    @JvmStatic fun md5(text: String = ""): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    // 参数按 key 排序后拼成 k=v&k=v 再取 md5
    @JvmStatic fun getMapMd5(map: Map<String, String>) = md5(map.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" })

    // ---- 其他 ----
    @JvmStatic fun deleteFile(file: File?) = file.deleteFile()
    /**
     * The coroutine runs in the scope's context, so cancelling that scope stops it.
     */
    @JvmStatic fun launch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)
    @JvmStatic fun cancel(job: Job) = job.cancel()
}
