/*
 * Robolectric tests that drive HomeActivity's daily and discover screens against the test backend,
 * checking what the lists hold and which screen each tap starts. Every test runs inside home(),
 * which resets state with freshStart, launches the activity and passes the scenario and instance
 * to the body. The helpers then poll for fragments and adapter data with waitUntil, click on the
 * main thread through onMain, and read the next started intent with nextStarted to check its
 * target and extras. Expected list orders are computed from the seed.json test resource instead of
 * being written out by hand.
 */
package com.garrero.app

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.viewpager2.widget.ViewPager2
import com.garrero.app.AppTestSupport.backend
import com.garrero.app.AppTestSupport.freshStart
import com.garrero.app.AppTestSupport.nextStarted
import com.garrero.app.AppTestSupport.onMain
import com.garrero.app.AppTestSupport.waitUntil
import com.garrero.app.partGeneral.activity.WebActivity
import com.garrero.app.partHome.activity.HomeActivity
import com.garrero.app.partHome.activity.HotRecommendActivity
import com.garrero.app.partHome.bean.HotMangaListBean
import com.garrero.app.partHome.bean.RankListBean
import com.garrero.app.partHome.bean.SortMangaListBean
import com.garrero.app.partHome.fragment.DailyFragment
import com.garrero.app.partHome.fragment.DiscoverFragment
import com.garrero.app.partHome.fragment.DiscoverHotFragment
import com.garrero.app.partHome.fragment.DiscoverRankFragment
import com.garrero.app.partHome.fragment.DiscoverSortFragment
import com.garrero.app.partManga.activity.MangaDetailActivity
import com.garrero.app.partManga.activity.MangaReaderVerticalActivity
import com.garrero.app.view.MangaSortView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lib.libcommon.event.EventMessage
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 每日、发现 (热门、banner、热门推荐、分类、排行) */
@RunWith(RobolectricTestRunner::class)
class DiscoverTest {

    /**
     * Bottom tab 0 brings up the daily page. After a swipe the next card must show, a tap must
     * open detail for manga 3, and the cards must survive a view rebuild.
     */
    @Test
    fun dailyShowsTodaysCardsSwipesAndTapOpensDetail() = home { scenario, activity ->
        onMain(scenario) { it.findViewById<TabLayout>(R.id.tabBottom).getTabAt(0)!!.view.performClick() }
        val daily = fragment<DailyFragment>(activity)
        waitUntil("the first daily card") { shownTitle(daily) == "Sky Blade" }
        val cards = daily.requireView().findViewById<FrameLayout>(R.id.cardRoot).getChildAt(0)
        // The swipe runs from x 10 to 10 plus the card width, with a floor of 100 px. A view laid
        // out at width 0 still gets a 100 px move, ending at x 110.
        onMain(scenario) { touch(cards, 10f, 10f + cards.width.coerceAtLeast(100)) }
        waitUntil("the next card after a swipe") { shownTitle(daily) == "Night Office" }
        // Down, move and up at one point count as a tap, not a swipe, so this opens the card now
        // in front.
        onMain(scenario) { touch(cards, 10f, 10f) }
        assertDetail(3)
        // 视图重建后再载入的卡片放进新视图
        onMain(scenario) { it.supportFragmentManager.run { beginTransaction().detach(daily).commitNow(); beginTransaction().attach(daily).commitNow() } }
        // Elvis binds tighter than the comparison, so a missing or non-ViewGroup child counts as 0
        // children.
        waitUntil("cards in the new view") { (daily.requireView().findViewById<FrameLayout>(R.id.cardRoot).getChildAt(0) as? ViewGroup)?.childCount ?: 0 > 0 }
    }

    /**
     * The first batch is ids 1 to 6 with four banners, and the new strip holds every seed manga.
     * Change-batch moves to ids 7 to 12, and a refresh goes back to 1 to 6.
     */
    @Test
    fun hotShowsBannersPicksAndNewStripChangeBatchAndRefreshExcludeShownIds() = home { scenario, activity ->
        val hot = fragment<DiscoverHotFragment>(activity)
        val grid = hot.requireView().findViewById<RecyclerView>(R.id.rvHotManga)
        waitUntil("the hot page") { items<HotMangaListBean>(grid).size == 6 }
        assertEquals((1..6).toList(), items<HotMangaListBean>(grid).map { it.id })
        assertEquals(4, bannerPager(hot).adapter!!.itemCount)
        // The new strip has no paging here, so its size must equal the whole seed list.
        assertEquals(seedManga().size, items<Any>(hot.requireView().findViewById(R.id.rvNewManga)).size)
        onMain(scenario) { hot.requireView().findViewById<View>(R.id.btnChangeManga).performClick() }
        waitUntil("the next batch") { items<HotMangaListBean>(grid).map { it.id } == (7..12).toList() }
        onMain(scenario) { hot.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).autoRefresh() }
        waitUntil("a refresh") { items<HotMangaListBean>(grid).map { it.id } == (1..6).toList() }
        tapItem(scenario, grid, 0)
        assertDetail(1)
        // 顶部栏已隐去时再来热门背景事件: 仍隐去
        onMain(scenario) { repeat(2) { EventMessage.post(EventMessage(290, true)) } }
        assertFalse(fragment<DiscoverFragment>(activity).requireView().findViewById<View>(R.id.pageTop).isShown)
    }

    @Test
    fun bannerTapRoutesByContentType() = home { scenario, activity ->
        val hot = fragment<DiscoverHotFragment>(activity)
        waitUntil("the banners") { bannerPager(hot).adapter?.itemCount == 4 }
        // ViewPager2 binds holders only near the current page. The banner is therefore jumped to
        // without animation, its holder is awaited, and only then is its item clicked.
        fun tap(i: Int) {
            onMain(scenario) { bannerPager(hot).setCurrentItem(i, false) }
            waitUntil("banner $i") { bannerHolder(hot, i) != null }
            onMain(scenario) { bannerHolder(hot, i)!!.itemView.performClick() }
        }
        tap(0)
        assertDetail(1)
        tap(1)
        // Banner 1 must open the vertical reader with both the manga id and the chapter id set.
        nextStarted().let {
            assertEquals(MangaReaderVerticalActivity::class.java.name, it.component!!.className)
            assertEquals(4, it.getIntExtra("mangaId", -1))
            assertEquals(401, it.getIntExtra("chapterId", -1))
        }
        // Banner 2 carries rich text, so WebActivity gets the type and the HTML content instead of
        // a url.
        tap(2)
        nextStarted().let {
            assertEquals(WebActivity::class.java.name, it.component!!.className)
            assertEquals("richText", it.getStringExtra("type"))
            assertEquals("<p>Free chapters all week</p>", it.getStringExtra("content"))
        }
        tap(3)
        nextStarted().let {
            assertEquals(WebActivity::class.java.name, it.component!!.className)
            assertEquals("http://127.0.0.1/help", it.getStringExtra("url"))
        }
    }

    /**
     * btnMore starts HotRecommendActivity. The recorded intent is launched with its own scenario
     * so the test can drive that screen, which loads 30 items a page.
     */
    @Test
    fun hotRecommendPagesByPageNumberAndTapOpensDetail() = home { scenario, activity ->
        val hot = fragment<DiscoverHotFragment>(activity)
        waitUntil("the hot page") { items<Any>(hot.requireView().findViewById(R.id.rvHotManga)).isNotEmpty() }
        onMain(scenario) { hot.requireView().findViewById<View>(R.id.btnMore).performClick() }
        ActivityScenario.launch<HotRecommendActivity>(nextStarted()).use { more ->
            lateinit var list: RecyclerView
            lateinit var refresh: SmartRefreshLayout
            more.onActivity { list = it.findViewById(R.id.rvEvent); refresh = it.findViewById(R.id.refresh) }
            waitUntil("the first page") { items<HotMangaListBean>(list).size == 30 }
            // 加载失败: 结束加载, 不遮住已载入的列表
            backend.stop()
            try {
                onMain(more) { refresh.autoLoadMore() }
                // State None means the footer has given up on the failed load and is no longer
                // stuck in loading.
                waitUntil("the failed load ended") { refresh.state == RefreshState.None }
                more.onActivity { assertFalse(it.findViewById<View>(R.id.pageCover).isShown) }
            } finally {
                backend.restart()
            }
            onMain(more) { refresh.autoLoadMore() }
            // The second page must bring the list up to the full seed size, with ids running 1 to
            // n in seed order.
            waitUntil("the second page") { items<HotMangaListBean>(list).size == seedManga().size }
            assertEquals((1..seedManga().size).toList(), items<HotMangaListBean>(list).map { it.id })
            tapItem(more, list, 0)
            assertDetail(1)
        }
    }

    /**
     * The sort grid pages 27 items at a time. The checks cover each sort option and each filter
     * chip, plus load-more up to the total and a view destroyed during a pending selection.
     */
    @Test
    fun categoriesFilterSortAndLoadMoreToTotal() = home { scenario, activity ->
        discoverTab(scenario, activity, 0)
        val sort = fragment<DiscoverSortFragment>(activity)
        val grid = sort.requireView().findViewById<RecyclerView>(R.id.sortMangaGrid)
        val refresh = sort.requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
        val view = sort.requireView().findViewById<MangaSortView>(R.id.sortView)
        val all = seedManga()
        waitUntil("the first page") { items<SortMangaListBean>(grid).size == 27 }
        assertEquals(listOf("全部", "Action", "Romance", "Comedy", "Mystery"), view.tagList)
        // 默认选中第 0 个排序 "最热": 按人气
        assertEquals(activity.getString(R.string.sort_hot), view.sortNames[0])
        // popularity sorted from high to low, cut to the first page of 27.
        assertEquals(order(all, "popularity").take(27), ids(grid))

        // Clicks chip index in the given flex group, then waits until the grid ids equal expected
        // exactly, order included.
        fun pick(flex: Int, index: Int, expected: List<Int>) {
            onMain(scenario) { view.findViewById<android.view.ViewGroup>(flex).getChildAt(index).performClick() }
            waitUntil("the list for $index") { ids(grid) == expected }
        }
        pick(R.id.flexSort, 1, order(all, "updated").take(27))
        pick(R.id.flexSort, 2, order(all, "collect").take(27))
        pick(R.id.flexSort, 0, order(all, "popularity").take(27))
        // Seed entries whose tags array holds 2 are expected after choosing type chip 2. No
        // take(27) is applied, so the filtered set must arrive whole on the first page.
        val romance = all.filter { 2 in it.getAsJsonArray("tags").map { t -> t.asInt } }
        pick(R.id.flexType, 2, order(romance, "popularity"))
        // Status chip 2 is expected to keep only entries whose serialFlag is 2.
        val done = romance.filter { it.get("serialFlag").asInt == 2 }
        pick(R.id.flexStat, 2, order(done, "popularity"))
        // Pay chip 2 keeps manga with a priced chapter and chip 1 keeps the rest, both within the
        // finished romance set.
        pick(R.id.flexPay, 2, order(done.filter { paid(it) }, "popularity"))
        pick(R.id.flexPay, 1, order(done.filter { !paid(it) }, "popularity"))
        tapItem(scenario, grid, 0)
        assertDetail(ids(grid)[0]!!)

        // 回到全部: 再次分页加载到总数为止
        pick(R.id.flexPay, 0, order(done, "popularity"))
        pick(R.id.flexStat, 0, order(romance, "popularity"))
        pick(R.id.flexType, 0, order(all, "popularity").take(27))
        // autoLoadMore returns true only when it starts a load, so true here means more pages were
        // still open.
        onMain(scenario) { assertTrue("load-more", refresh.autoLoadMore()) }
        waitUntil("the last page") { ids(grid) == order(all, "popularity") }
        // Once every seed manga is loaded, load-more must refuse to start.
        onMain(scenario) { assertFalse("no load-more past the total", refresh.autoLoadMore()) }
        // 选择后 300ms 内视图销毁: 不再读取已销毁的筛选视图
        onMain(scenario) {
            // The click and the view teardown happen in one main-thread block, so the view is
            // already gone before any delayed work from the click can run.
            view.findViewById<ViewGroup>(R.id.flexSort).getChildAt(1).performClick()
            val root = sort.requireView()
            sort.parentFragmentManager.beginTransaction().detach(sort).commitNow()
            (root.parent as ViewGroup).removeView(root)
        }
        later()
    }

    /**
     * Discover tab 2 is the ranking. It must list every seed manga by popularity, and row 1 must
     * open detail for manga 2.
     */
    @Test
    fun rankingListsByPopularityAndTapOpensDetail() = home { scenario, activity ->
        discoverTab(scenario, activity, 2)
        val rank = fragment<DiscoverRankFragment>(activity)
        lateinit var list: RecyclerView
        // rank.view can still be null while the page is created, so the lookup is null-safe and
        // list is captured inside the wait.
        waitUntil("the ranking") {
            rank.view?.findViewById<RecyclerView>(R.id.rvEvent)?.let { list = it; items<RankListBean>(it).isNotEmpty() } == true
        }
        assertEquals(order(seedManga(), "popularity"), items<RankListBean>(list).map { it.id })
        tapItem(scenario, list, 1)
        assertDetail(2)
    }

    /**
     * freshStart runs before launch so each test sees reset app state. use closes the scenario
     * after block, even when block throws.
     */
    private fun home(block: (ActivityScenario<HomeActivity>, HomeActivity) -> Unit) {
        freshStart()
        ActivityScenario.launch(HomeActivity::class.java).use { scenario ->
            lateinit var activity: HomeActivity
            scenario.onActivity { activity = it }
            block(scenario, activity)
        }
    }

    /**
     * Polls the fragment manager for the first F whose view exists, so callers can call
     * requireView on the result right away.
     */
    private inline fun <reified F : Fragment> fragment(activity: HomeActivity): F {
        var f: F? = null
        waitUntil("${F::class.java.simpleName}") {
            f = activity.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull()?.takeIf { it.view != null }
            f != null
        }
        return f!!
    }

    /**
     * Waits for all three discover tabs before selecting, since the tabs are added after the view
     * appears.
     */
    private fun discoverTab(scenario: ActivityScenario<HomeActivity>, activity: HomeActivity, index: Int) {
        // 发现页自己的顶部标签 (排行页里也有 tabTop)
        val tabs = fragment<DiscoverFragment>(activity).requireView().findViewById<View>(R.id.pageTop).findViewById<TabLayout>(R.id.tabTop)
        waitUntil("the discover tabs") { tabs.tabCount == 3 }
        onMain(scenario) { tabs.getTabAt(index)!!.select() }
    }

    /**
     * Snapshots the adapter's mList with toList, so later adapter updates do not change the
     * returned list. The result is empty when the adapter is not an EasyRVAdapter or mList is
     * null.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> items(rv: RecyclerView): List<T> = (rv.adapter as? EasyRVAdapter<*>)?.mList?.toList() as List<T>? ?: emptyList()

    private fun ids(grid: RecyclerView) = items<SortMangaListBean>(grid).map { it.id }

    /**
     * The daily page has two detail layouts. singleOrNull gives the title of the one visible
     * layout, and null when none or both are visible.
     */
    private fun shownTitle(daily: DailyFragment) = listOf(R.id.mangaDetailLayout, R.id.mangaDetailLayout2)
        .map { daily.requireView().findViewById<View>(it) }.singleOrNull { it.visibility == View.VISIBLE }
        ?.findViewById<TextView>(R.id.mangaTitle)?.text?.toString()

    /**
     * Feeds down, move and up at y 10, 50 ms apart, straight into the view's onTouchEvent,
     * skipping dispatch through parents.
     */
    private fun touch(view: View, fromX: Float, toX: Float) {
        val t = SystemClock.uptimeMillis()
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10f, 0))
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 10f, 0))
        view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 10f, 0))
    }

    /** 等列表排好第 [position] 项后点它 */
    private fun <A : android.app.Activity> tapItem(scenario: ActivityScenario<A>, list: RecyclerView, position: Int) {
        waitUntil("item $position laid out") { list.findViewHolderForAdapterPosition(position) != null }
        onMain(scenario) { list.findViewHolderForAdapterPosition(position)!!.itemView.performClick() }
    }

    /**
     * The banner's first child is taken as its ViewPager2.
     */
    private fun bannerPager(hot: DiscoverHotFragment) =
        hot.requireView().findViewById<View>(R.id.banner).let { (it as android.view.ViewGroup).getChildAt(0) as ViewPager2 }

    /**
     * ViewPager2's first child is its internal RecyclerView, which owns the page holders.
     */
    private fun bannerHolder(hot: DiscoverHotFragment, i: Int) =
        (bannerPager(hot).getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(i)

    /**
     * Consumes the next started intent, checks that it targets MangaDetailActivity, and checks
     * that it carries the given mangaId.
     */
    private fun assertDetail(mangaId: Int) = nextStarted().let {
        assertEquals(MangaDetailActivity::class.java.name, it.component!!.className)
        assertEquals(mangaId, it.getIntExtra("mangaId", -1))
    }

    /**
     * Loads the manga array from the test classpath in file order, parsed again on every call.
     */
    private fun seedManga(): List<JsonObject> = javaClass.getResourceAsStream("/backend/seed.json")!!.reader().use {
        JsonParser.parseReader(it).asJsonObject.getAsJsonArray("manga").map { m -> m.asJsonObject }
    }

    /**
     * A manga counts as paid when any of its chapters has a price above 0.
     */
    private fun paid(m: JsonObject) = m.getAsJsonArray("chapters").any { it.asJsonObject.get("price").asInt > 0 }

    /** 按 [field] 从高到低的 id 顺序 */
    private fun order(list: List<JsonObject>, field: String) = list.sortedBy { -it.get(field).asInt }.map { it.get("id").asInt }
}
