/*
 * Runs a manga reader that pages vertically. A vertical ViewPager2 shows one chapter per page, and
 * each page's inner RecyclerView scrolls through that chapter's images. Taps, programmatic page
 * turns and scroll events all go through the adapter's current RecyclerView first. They fall back
 * to moving the pager only when that list is already at its top or bottom. Page selection reports
 * the chapter to the presenter and, on PREV or NEXT items, starts loading the neighbouring
 * chapter.
 */
package com.garrero.app.partManga.activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.lib.framework.utils.ScreenUtils
import com.lib.framework.utils.ToastUtil
import com.garrero.app.R
import com.garrero.app.dialog.MangaHintVerticalDialog
import com.garrero.app.partManga.adapter.BaseMangaAdapterInterface
import com.garrero.app.partManga.adapter.VerticalMangaChapterAdapter
import com.garrero.app.partManga.bean.MangaVerticalChapterBean
import com.garrero.app.partManga.mvp.presenter.MangaReaderPresenterImpl

import com.lib.libcommon.util.ViewUtils
import app.cache.AppCache

/*
* 漫画阅读器-上下翻页
* */
class MangaReaderVerticalActivity : MangaReaderBaseActivity() {

  init {
    // The presenter is set during construction, so it already exists when the page callback
    // registered in initView calls setChapterNow.
    presenter = MangaReaderPresenterImpl(this, coroutineContext)
  }

  //adapter
  private val adapter: VerticalMangaChapterAdapter by lazy {
    VerticalMangaChapterAdapter(this, arrayListOf(), findViewById<ViewPager2>(R.id.viewPager2))
      .apply {
        // Tap coordinates are passed on unchanged; handleTapZone decides the action from y alone.
        touchListener = { x, y -> handleTapZone(x, y) }
        //滑动事件
        scrollStatListener = { view, scrollState ->
          when (scrollState) {
            // Any drag inside a chapter's list hides the menu, and other scroll states are
            // ignored.
            RecyclerView.SCROLL_STATE_DRAGGING -> toggleMenu(false)
            else -> Unit
          }
        }
        //滚动位置
        scrollListener = { view, dx, dy ->
          //只有这个recyclerView才能出现弹窗
          if (getCurrentRecyclerView() == view) {
            val layoutManager = (view.layoutManager as LinearLayoutManager)
            val firstVisibleItemPosition: Int = layoutManager.findFirstVisibleItemPosition()
            val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

            //如果已是第一页并滑动到顶部，提示没有上一页
            if (firstVisibleItemPosition <= 0 && viewPager.currentItem <= 0) {
              if (ViewUtils.isScrolledToTop(view)) {
                if (!paidDialog.isDisplayed()) {
                  ToastUtil.show(R.string.manga_prev_page_last)
                }
              }
            }

            //如果已是最后一页并滑动到底部，提示没有下一页
            if (lastVisibleItemPosition >= (view.adapter?.itemCount ?: 0) - 1) {
              if (viewPager.currentItem >= (viewPager.adapter?.itemCount
                  ?: 0) - 1
              ) {
                if (ViewUtils.isScrolledToBottom(view)) {
                  if (!paidDialog.isDisplayed()) {
                    ToastUtil.show(R.string.manga_next_page_last)
                  }
                }
              }
            }
          }
        }
      }
  }

  override fun initView() {
    super.initView()
    // An empty cached value means the hint has not been handled yet. The callback stores a
    // non-empty value, after which this check fails and the hint is not shown again.
    if (AppCache.verticalFirstCache.get().length == 0) {
      MangaHintVerticalDialog(this) { AppCache.verticalFirstCache.set("used") }.show()
    }

    //viewpager2 的recyclerView 进行设置
    ViewUtils.setupInnerRecyclerView(findViewById<ViewPager2>(R.id.viewPager2))

    findViewById<ViewPager2>(R.id.viewPager2).apply {
      orientation = ViewPager2.ORIENTATION_VERTICAL
      adapter = this@MangaReaderVerticalActivity.adapter
      // Along with the item view cache size of 1 below, this keeps only one neighbouring chapter
      // page built, which limits how many image lists stay in memory.
      offscreenPageLimit = 1 //预加载1页
      //修改viewpager2内部的recyclerviewcache存放最大值
      ViewUtils.getRecyclerView(findViewById<ViewPager2>(R.id.viewPager2))?.setItemViewCacheSize(1)

      //监听page变化
      registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
          // Pager positions index the adapter's chapters list directly, so that list must stay in
          // step with the pages.
          presenter.setChapterNow(this@MangaReaderVerticalActivity.adapter.chapters[position].chapterId)

          val curMangaVerticalChapterBean: MangaVerticalChapterBean =
            this@MangaReaderVerticalActivity.adapter.chapters[position]
          // Landing on a PREV or NEXT item asks ViewUtils to load the neighbouring chapter for
          // mangaId.
          when (curMangaVerticalChapterBean.type) {
            //当前位于的类型：item是上一章
            MangaVerticalChapterBean.PREV -> {
              ViewUtils.loadPrevChapter(presenter, mangaId)
            }
            //当前位于的类型：item是下一章
            MangaVerticalChapterBean.NEXT -> {
              ViewUtils.loadNextChapter(presenter, mangaId)
            }
            else -> Unit
          }
        }

        override fun onPageScrollStateChanged(state: Int) {
          when (state) {
            ViewPager2.SCROLL_STATE_DRAGGING -> {
              //拖动时隐藏菜单
              toggleMenu(false)
            }
            // Input stays disabled while the page animation settles, so a second fling cannot
            // start mid-animation. IDLE turns it back on.
            ViewPager2.SCROLL_STATE_SETTLING -> {
              findViewById<ViewPager2>(R.id.viewPager2).isUserInputEnabled = false
            }
            ViewPager2.SCROLL_STATE_IDLE -> {
              //动画完成，允许viewpager2的滑动
              findViewById<ViewPager2>(R.id.viewPager2).isUserInputEnabled = true
            }
          }
        }
      })
    }
  }

  override fun toNextPage() {
    // When the list is not yet at its bottom, it scrolls one screen minus twice preloadDistance.
    // For example, a height of 2000px with preloadDistance at 50px scrolls 1900px.
    if (ViewUtils.isScrolledToBottom(adapter.getCurrentRecyclerView())) {
      retryNextLoad()
    } else {
      adapter.getCurrentRecyclerView()?.let { view ->
        view.smoothScrollBy(
          //预留出预加载页面的空间
          0, view.height - (ViewUtils.dpToPx(adapter.preloadDistance) * 2)
        )
      }
    }
  }

  override fun toPrevPage() {
    // This mirrors toNextPage: it scrolls up by the same reduced amount, or changes the pager page
    // once the list is at its top.
    if (ViewUtils.isScrolledToTop(adapter.getCurrentRecyclerView())) {
      retryPrevLoad()
    } else {
      adapter.getCurrentRecyclerView()?.let { view ->
        view.smoothScrollBy(
          0,
          -view.height + (ViewUtils.dpToPx(adapter.preloadDistance) * 2)
        )
      }
    }
  }

  override fun initData() {
    super.initData()
  }

  //将adapter返回
  override val mangaAdapter: BaseMangaAdapterInterface get() {
    return adapter
  }

  override fun retryNextLoad() {
    // With 5 chapter pages and currentItem 4, the toast is shown instead of a page change.
    if (findViewById<ViewPager2>(R.id.viewPager2).currentItem >= adapter.itemCount - 1) {
      ToastUtil.show(R.string.manga_next_page_last)
    } else {
      ViewUtils.nextPage(findViewById<ViewPager2>(R.id.viewPager2))
    }
  }

  override fun retryPrevLoad() {
    if (findViewById<ViewPager2>(R.id.viewPager2).currentItem == 0) {
      ToastUtil.show(R.string.manga_prev_page_last)
    } else {
      ViewUtils.prevPage(findViewById<ViewPager2>(R.id.viewPager2))
    }
  }

  //处理点击事件
  private fun handleTapZone(x: Float, y: Float) {
    when {
      // On a 2000px-tall screen, y below 600 goes back, y above 1400 goes forward, and anything in
      // between toggles the menu.
      y < ScreenUtils.getScreenHeight() * 0.3f -> toPrevPage()
      y > ScreenUtils.getScreenHeight() * 0.7f -> toNextPage()
      else -> toggleMenu(null)
    }
  }
}
