/*
 * A horizontal, paged manga reader built on ViewPager2 and driven by the inherited presenter. Taps
 * are split by horizontal position into previous, next and menu zones. When the pager settles at
 * either end, a toast is shown unless the page there is a placeholder. Selecting an unloaded PREV
 * or NEXT end page asks the presenter for the adjacent chapter. One lazily built adapter is shared
 * through mangaAdapter, so the base activity and this pager work on the same instance.
 */
package com.garrero.app.partManga.activity

import androidx.viewpager2.widget.ViewPager2
import app.cache.AppCache
import com.lib.framework.utils.ScreenUtils
import com.lib.framework.utils.ToastUtil
import com.garrero.app.R
import com.garrero.app.dialog.MangaHintHorizontalDialog
import com.garrero.app.partManga.adapter.BaseMangaAdapterInterface
import com.garrero.app.partManga.adapter.HorizontalMangaAdapter
import com.garrero.app.partManga.bean.MangaPageBean
import com.garrero.app.partManga.bean.MangaReaderBean
import com.garrero.app.partManga.mvp.presenter.MangaReaderPresenterImpl
import com.lib.libcommon.util.ViewUtils
import kotlinx.android.synthetic.main.activity_manga_reader.*
/**
 * @title: 横向漫画阅读界面
 */
class MangaReaderHorizontalActivity : MangaReaderBaseActivity() {

    // Created on first use. Its tap listener hands the tap coordinates to handleTap with this
    // activity.
    private val horizontalAdapter by lazy {
        HorizontalMangaAdapter(this).apply {
            tapListener = { x, y ->
                handleTap(this@MangaReaderHorizontalActivity, x, y)
            }
        }
    }

    init {
        // Assigned at construction, so the presenter already exists when lifecycle callbacks such
        // as initView run.
        presenter = MangaReaderPresenterImpl(this, coroutineContext)
    }

    override fun initView() {
        super.initView()

        // The hint dialog appears only while the cache entry is empty. Its callback stores a
        // non-empty value, after which later launches skip the dialog.
        if (AppCache.horizontalFirstCache.get().isEmpty()){
            MangaHintHorizontalDialog(this){
                AppCache.horizontalFirstCache.put("used")
            }.show()
        }

        viewPager2.adapter = horizontalAdapter
        ViewUtils.initPager(viewPager2)
        ViewUtils.getRecyclerView(viewPager2)?.apply {
            setItemViewCacheSize(3)
        }

        viewPager2.offscreenPageLimit = 2
        viewPager2.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback(){
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager2.SCROLL_STATE_DRAGGING)
                    toggleMenu(false)

                if (state == ViewPager2.SCROLL_STATE_IDLE){
                    // With no items, currentItem and getPage would have nothing valid to read, so
                    // the end checks are skipped.
                    if (adapterOf(this@MangaReaderHorizontalActivity).itemCount <= 0) return
                    // Each end check shows its toast only when the end page is not the matching
                    // placeholder and the paid dialog is not visible.
                    if (viewPager2.currentItem <= 0){
                        // -1 marks the leading page before the first one
                        if (horizontalAdapter.getPage(viewPager2.currentItem).type != MangaPageBean.PREV) {
                            if (!paidDialog.isShowing())
                                ToastUtil.instance.show(R.string.disallowed_turning_left)
                        }
                    }
                    if (viewPager2.currentItem >= horizontalAdapter.itemCount-1){
                        // 1 marks the trailing page after the last one
                        if (horizontalAdapter.getPage(viewPager2.currentItem).type != MangaPageBean.NEXT) {
                            if (!paidDialog.isShowing())
                                ToastUtil.instance.show(R.string.disallowed_turning_right)
                        }
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                // Only the first and last positions are checked for placeholders. An unloaded PREV
                // or NEXT page there requests that chapter, then calls disableLoad on the adapter.
                if (position <= 0 || position >= (adapterOf(this@MangaReaderHorizontalActivity).itemCount-1)) {
                    if (!horizontalAdapter.pages[position].loaded) {
                        when(horizontalAdapter.pages[position].type){
                            MangaPageBean.NEXT -> {
                                presenter.loadNextChapter(mangaId)
                                horizontalAdapter.disableLoad()
                            }
                            MangaPageBean.PREV -> {
                                presenter.loadPrevChapter(mangaId)
                                horizontalAdapter.disableLoad()
                            }
                        }
                    }
                }

                // This runs on every selection, so the presenter is told the chapter of whichever
                // page is now shown.
                presenter.setChapterNow(adapterOf(this@MangaReaderHorizontalActivity).pages[position].chapterId)
            }
        })
    }

    companion object{

        private fun handleTap(activity: MangaReaderHorizontalActivity, x: Float, y: Float){
            when {
                // On a 1080-pixel-wide screen, x below 324 goes back, x above 756 goes forward,
                // and anything in between toggles the menu with null.
                x < ScreenUtils.instance.getScreenWidth() * 0.3f -> activity.toPrevPage()
                x > ScreenUtils.instance.getScreenWidth() * 0.7f -> activity.toNextPage()
                else -> activity.toggleMenu(null)
            }
        }

        private fun adapterOf(activity: MangaReaderHorizontalActivity) = activity.horizontalAdapter
    }

    // Returns the same lazy instance that the pager uses.
    override val mangaAdapter: BaseMangaAdapterInterface
        get() = horizontalAdapter

    override fun showReaderData(
        bean: MangaReaderBean,
        id: Int
    ): Pair<Boolean, Boolean> {
        // Uses the pair's first value to choose the start page: true opens at index 1, false at
        // index 0. The pair is returned unchanged to the caller.
        super.showReaderData(bean, id).apply {
            if (first)
                viewPager2.setCurrentItem(1, false)
            else viewPager2.setCurrentItem(0, false)

            return this
        }
    }

    override fun toPrevPage() {
        // At index 0 the pager cannot move back, so the request falls through to retryPrevLoad.
        if (viewPager2.currentItem > 0) {
            viewPager2.setCurrentItem(viewPager2.currentItem - 1, true)
        } else {
            retryPrevLoad()
        }
    }

    override fun toNextPage() {
        if (viewPager2.currentItem < horizontalAdapter.itemCount-1) {
            viewPager2.setCurrentItem(viewPager2.currentItem + 1, true)
        } else {
            retryNextLoad()
        }
    }

    override fun retryPrevLoad() {
        // Drags only when the adapter reports earlier content; otherwise shows the same left-end
        // toast as the scroll callback.
        if (horizontalAdapter.hasPrev())
            ViewUtils.dragPrev(viewPager2)
        else {
            ToastUtil.instance.show(R.string.disallowed_turning_left)
        }

    }

    override fun retryNextLoad() {
        // Mirror of retryPrevLoad for the right end: it drags when hasNext is true and otherwise
        // shows the right-end toast.
        if (horizontalAdapter.hasNext())
            ViewUtils.dragNext(viewPager2)
        else {
            ToastUtil.instance.show(R.string.disallowed_turning_right)
        }
    }
}
