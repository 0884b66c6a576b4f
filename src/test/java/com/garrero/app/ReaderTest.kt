/*
 * Robolectric tests of the horizontal and vertical manga readers, launched directly with mangaId,
 * chapterId and isFromDetail extras. setUp signs out, marks both first-use hints as seen and
 * empties history and statistics, so every test starts from the same cached state. The helpers at
 * the bottom handle the waiting and the touching. reader builds the launch, loaded polls until the
 * presenter and the adapter both hold the requested chapter, and page and tap send touches to the
 * visible page. menuVisible reads a private flag by reflection, and sheet and hint find the
 * chapter sheet and shown dialogs. The tests cover page turns, chapter navigation at both ends,
 * paid previews, the chapter sheet, favourites, history, statistics upload and off-shelf chapters.
 */
package com.garrero.app

import android.app.Dialog
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import app.cache.AppCache
import backend.BackendServer
import com.facebook.drawee.view.SimpleDraweeView
import com.garrero.app.AppTestSupport.backend
import com.garrero.app.AppTestSupport.freshStart
import com.garrero.app.AppTestSupport.latestDialog
import com.garrero.app.AppTestSupport.nextStarted
import com.garrero.app.AppTestSupport.onMain
import com.garrero.app.AppTestSupport.signIn
import com.garrero.app.AppTestSupport.texts
import com.garrero.app.AppTestSupport.waitUntil
import com.garrero.app.dialog.DefaultDialog
import com.garrero.app.dialog.MangaHintHorizontalDialog
import com.garrero.app.dialog.MangaHintVerticalDialog
import com.garrero.app.dialog.bottomSheet.ChapterBottomSheetDialog
import com.garrero.app.partGeneral.bean.StatisticsReqBean
import com.garrero.app.partHome.activity.HomeActivity
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.partManga.activity.MangaDetailActivity
import com.garrero.app.partManga.activity.MangaReaderBaseActivity
import com.garrero.app.partManga.activity.MangaReaderHorizontalActivity
import com.garrero.app.partManga.activity.MangaReaderVerticalActivity
import com.garrero.app.partManga.adapter.HorizontalMangaAdapter
import com.garrero.app.partManga.adapter.VerticalMangaChapterAdapter
import com.garrero.app.partManga.bean.MangaDetailBean
import com.garrero.app.utilData.HistoryUtil
import com.garrero.app.utilData.StatisticsUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** 阅读器: 横向/纵向阅读、上下话、目录切换、收藏、历史与统计、返回详情、章节下架 */
@RunWith(RobolectricTestRunner::class)
class ReaderTest {

    @Before
    fun setUp() {
        freshStart()
        // Saving null signs the user out, so the favourite button first sends the user to login.
        AppCache.userCache.save(null)
        // "used" marks a hint as already shown. Tests that need a hint set the cache to "" first.
        AppCache.horizontalFirstCache.set("used")
        AppCache.verticalFirstCache.set("used")
        // Clears the in-memory lists, so entries from earlier tests cannot change the orders and
        // counts asserted below.
        HistoryUtil.getHistoryBean().list?.clear()
        StatisticsUtil.getStatisticsBean().list?.clear()
    }

    @Test
    fun horizontalReaderTurnsPagesByTapZonesAndHintsOnce() {
        // An empty value makes the horizontal first-use hint appear on this launch.
        AppCache.horizontalFirstCache.set("")
        reader(MangaReaderHorizontalActivity::class.java, 2, 201).use { scenario ->
            val pager = loaded(scenario, 201)
            // The hint must be showing; the !! fails the test if it is not.
            onMain(scenario) { hint<MangaHintHorizontalDialog>()!!.dismiss() }
            // Showing the hint stores "used", so the second launch below shows none.
            assertEquals("used", AppCache.horizontalFirstCache.get())
            onMain(scenario) { a ->
                val adapter = pager.adapter as HorizontalMangaAdapter
                // Only pages with a URL are chapter images. Each URL is cut down to its file stem,
                // so ".../sl1-2.png" gives "sl1-2".
                assertEquals(listOf("sl1-1", "sl1-2"), adapter.pages.filter { it.url != null }.map { it.url!!.substringAfterLast("/").substringBefore(".png") })
                val first = pager.currentItem
                // A tap at 90% of the width turns forward one page, a tap at 10% turns back, and a
                // centre tap toggles the menu.
                tap(page(pager), 0.9f, 0.5f)
                assertEquals(first + 1, pager.currentItem)
                tap(page(pager), 0.1f, 0.5f)
                assertEquals(first, pager.currentItem)
                val menu = a.menuVisible()
                tap(page(pager), 0.5f, 0.5f)
                assertEquals(!menu, a.menuVisible())
            }
        }
        reader(MangaReaderHorizontalActivity::class.java, 2, 201).use { scenario ->
            val pager = loaded(scenario, 201)
            // The hint was stored as used, so this launch shows no hint dialog.
            assertNull(hint<MangaHintHorizontalDialog>())
            // 未载入完的图片不被反复重新请求
            var controller: Any? = null
            // Keeps the current page's image controller to compare after two later() rounds. The
            // same object means the image was not requested again.
            onMain(scenario) { controller = page(pager).findViewById<SimpleDraweeView>(R.id.photoView).controller }
            later()
            later()
            onMain(scenario) { assertSame(controller, page(pager).findViewById<SimpleDraweeView>(R.id.photoView).controller) }
            // 评论数过千、过万时缩写
            onMain(scenario) {
                it.updateCommentCount(1500)
                // 1500 is shown rounded as "2k".
                assertEquals("2k", it.findViewById<TextView>(R.id.txtCommentCount).text.toString())
                it.updateCommentCount(12000)
                // 12000 switches to the 万 unit, showing "1万" instead of "12k".
                assertEquals("1万", it.findViewById<TextView>(R.id.txtCommentCount).text.toString())
            }
        }
    }

    @Test
    fun verticalReaderCallbacksReachTheAdapterAndHintOnce() {
        // An empty value makes the vertical first-use hint appear.
        AppCache.verticalFirstCache.set("")
        reader(MangaReaderVerticalActivity::class.java, 1, 101).use { scenario ->
            val pager = loaded(scenario, 101)
            onMain(scenario) { hint<MangaHintVerticalDialog>()!!.dismiss() }
            assertEquals("used", AppCache.verticalFirstCache.get())
            onMain(scenario) { a ->
                val adapter = pager.adapter as VerticalMangaChapterAdapter
                // Chapter 101 holds 3 image URLs on the test backend.
                assertEquals(3, adapter.chapters.first { it.chapterId == 101 }.urls.size)
                val menu = a.menuVisible()
                // Calls the adapter's touch callback at x=10 and half the screen height; this
                // toggles the menu.
                adapter.touchListener(10f, a.resources.displayMetrics.heightPixels / 2f)
                assertEquals(!menu, a.menuVisible())
                // Once the user starts dragging, the menu is hidden whether or not it was shown.
                adapter.scrollStatListener(null, RecyclerView.SCROLL_STATE_DRAGGING)
                assertFalse(a.menuVisible())
            }
        }
    }

    @Test
    fun bottomBarLoadsNeighbourChaptersByIdAndStopsAtTheEnds() {
        // Manga 3 holds chapters 301 and 302 only, so both ends can be reached.
        reader(MangaReaderVerticalActivity::class.java, 3, 301).use { scenario ->
            loaded(scenario, 301)
            onMain(scenario) { it.findViewById<View>(R.id.btnPrev).performClick() }
            // Chapter 301 is first, so prev shows a toast instead of loading anything.
            assertEquals("已经是第一话了", toast())
            onMain(scenario) { it.findViewById<View>(R.id.btnNext).performClick() }
            loaded(scenario, 302)
            onMain(scenario) { it.findViewById<View>(R.id.btnNext).performClick() }
            // Chapter 302 is the last chapter, so next shows the matching end toast.
            assertEquals("已经是最后一话了", toast())
            onMain(scenario) { it.findViewById<View>(R.id.btnPrev).performClick() }
            loaded(scenario, 301)
        }
    }

    @Test
    fun pagingPastTheLastPageAppendsTheNextChapter() {
        reader(MangaReaderHorizontalActivity::class.java, 3, 301).use { scenario ->
            val pager = loaded(scenario, 301)
            // Jumping to the last item, without smooth scrolling, triggers loading of the
            // following chapter.
            onMain(scenario) { pager.setCurrentItem(pager.adapter!!.itemCount - 1, false) }
            loaded(scenario, 302)
            assertEquals("已切换到第2话", toast())
            onMain(scenario) {
                // Chapter 301's two pages stay and chapter 302's page is appended after them,
                // giving 301, 301, 302.
                assertEquals(listOf(301, 301, 302), (pager.adapter as HorizontalMangaAdapter).pages.filter { it.url != null }.map { it.chapterId })
            }
        }
    }

    @Test
    fun unboughtPaidChapterGetsOnlyItsPreviewPage() {
        reader(MangaReaderHorizontalActivity::class.java, 1, 103).use { scenario ->
            val pager = loaded(scenario, 103)
            onMain(scenario) {
                // Chapter 103 is paid and not bought, so only its preview page "sb3-1" is loaded.
                assertEquals(listOf("sb3-1"), (pager.adapter as HorizontalMangaAdapter).pages.filter { it.url != null }
                    .map { it.url!!.substringAfterLast("/").substringBefore(".png") })
            }
        }
    }

    @Test
    fun chapterSheetMarksCurrentAndPickReloadsInPlace() {
        reader(MangaReaderVerticalActivity::class.java, 32, 3201).use { scenario ->
            loaded(scenario, 3201)
            onMain(scenario) { it.findViewById<View>(R.id.btnChapter).performClick() }
            var sheet: ChapterBottomSheetDialog? = null
            // Polls until the sheet fragment exists and its adapter is set, keeping the last
            // lookup in sheet.
            waitUntil("the chapter sheet") { sheet = sheet(scenario); sheet?.adapter != null }
            onMain(scenario) {
                assertEquals(3201, sheet!!.adapter!!.currentChapterId)
                // The display list holds 9 items, including the header row.
                assertEquals(9, sheet!!.adapter!!.displayList.size)
                val list = sheet!!.chapterRecycler!!
                // Measures and lays out the list by hand with room for every row, so view holders
                // exist before the click.
                list.measure(0, 0); list.layout(0, 0, 1000, 4000)
                // 第0项为表头
                list.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
            }
            // Position 4 is chapter 3204, because position 0 is the header.
            loaded(scenario, 3204)
            // No activity is started: the chapter reloads inside the same reader.
            assertNull(shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity)
            onMain(scenario) { assertFalse(it.isFinishing) }
        }
    }

    @Test
    fun favouriteNeedsLoginThenAddsAndRemovesAfterAsking() {
        reader(MangaReaderVerticalActivity::class.java, 1, 101).use { scenario ->
            loaded(scenario, 101)
            onMain(scenario) { it.findViewById<View>(R.id.btnFav).performClick() }
            // While signed out, favouriting opens LoginActivity instead of calling the backend.
            assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        }
        signIn()
        reader(MangaReaderVerticalActivity::class.java, 1, 101).use { scenario ->
            loaded(scenario, 101)
            onMain(scenario) { it.findViewById<View>(R.id.btnFav).performClick() }
            // The first tap after sign-in adds manga 1 to PHONE's favourites on the backend.
            waitUntil("the favourite") { backend.user(PHONE).favs.any { it.comicWorkId == 1 } }
            Thread.sleep(500) // 按钮的防连点间隔
            onMain(scenario) { it.findViewById<View>(R.id.btnFav).performClick() }
            // Removing a favourite asks first, through a DefaultDialog.
            assertTrue(latestDialog() is DefaultDialog)
            // 取消收藏的按钮在 cancelBtn 的位置
            onMain(scenario) { latestDialog()!!.findViewById<View>(R.id.cancelBtn).performClick() }
            waitUntil("the favourite removed") { backend.user(PHONE).favs.isEmpty() }
        }
    }

    @Test
    fun closingTheReaderSyncsFavouriteAndUploadsStatisticsThroughHome() {
        signIn()
        // Manga 1 is already a favourite, so closing the reader has a favourite to update with the
        // last read chapter.
        backend.user(PHONE).favs.add(BackendServer.Fav().apply { comicWorkId = 1 })
        // Home stays open around the reader, because the statistics upload is checked through it.
        ActivityScenario.launch(HomeActivity::class.java).use { home ->
            reader(MangaReaderVerticalActivity::class.java, 1, 101).use { scenario ->
                loaded(scenario, 101)
                onMain(scenario) { it.findViewById<View>(R.id.btnNext).performClick() }
                loaded(scenario, 102)
                // History is newest first: manga 1, last read at chapter 102.
                val history = HistoryUtil.getHistoryBean().list!!.first()
                assertEquals(1, history.id)
                assertEquals(102, history.viewPostId)
                // Statistics are newest first as well, one entry per chapter read.
                assertEquals(listOf("102", "101"), StatisticsUtil.getStatisticsBean().list!!.map { it.chapterId })
            }
            // Only after the reader closes do both entries reach the backend.
            waitUntil("the statistics upload") { backend.statistics().size == 2 }
            assertEquals(setOf("101", "102"), backend.statistics().map { it.get("chapterId").asString }.toSet())
            // "1" is the signed-in test user's id.
            assertEquals("1", backend.statistics()[0].get("userId").asString)
            // 再读一话后关闭, 只上传新的一条
            waitUntil("the entries marked uploaded") { StatisticsUtil.getStatisticsBean().list!!.all { it.uploaded } }
            // 存下的记录保留阅读时间与已上传标记
            val stored = StatisticsUtil.mmkv.decodeParcelable("statistics", StatisticsReqBean::class.java)!!.list!!
            // Every stored entry must keep the uploaded flag and a reading time greater than zero.
            assertTrue(stored.all { it.uploaded && it.time > 0 })
            // Opens and closes a second reader on manga 2, chapter 201.
            reader(MangaReaderVerticalActivity::class.java, 2, 201).use { loaded(it, 201) }
            waitUntil("the second upload") { backend.statistics().size > 2 }
            // Entries already marked uploaded are skipped, so only 201 is sent after the first
            // two.
            assertEquals(listOf("201"), backend.statistics().drop(2).map { it.get("chapterId").asString })
            waitUntil("the favourite's last read") { backend.user(PHONE).favs[0].lastReadChapterId == 102 }
            // The favourite's last read chapter points at 102, labelled "2".
            assertEquals("2", backend.user(PHONE).favs[0].lastReadChapter)
        }
    }

    @Test
    fun historyKeepsNewestFirstUpToThirty() {
        // Adds 31 mangas, ids 1 to 31, each with viewPostId id*10, then adds manga 5 again with
        // 51.
        for (id in 1..31) HistoryUtil.addHistory(MangaDetailBean(id = id, title = "m$id"), id * 10, "1")
        HistoryUtil.addHistory(MangaDetailBean(id = 5, title = "m5"), 51, "2")
        val list = HistoryUtil.getHistoryBean().list!!
        // The list is capped at 30. After 31 adds, id 1 is dropped. Re-adding id 5 moves it to the
        // front instead of adding it twice.
        assertEquals(30, list.size)
        // Newest first, so the order is 5, then 31, then 30.
        assertEquals(listOf(5, 31, 30), list.take(3).map { it.id })
        // The repeated add replaced manga 5's viewPostId with 51.
        assertEquals(51, list[0].viewPostId)
        assertFalse(list.any { it.id == 1 })
    }

    @Test
    fun detailButtonOpensDetailOrGoesBackToIt() {
        reader(MangaReaderVerticalActivity::class.java, 1, 101).use { scenario ->
            loaded(scenario, 101)
            onMain(scenario) { it.findViewById<View>(R.id.btnDetail).performClick() }
            val detail = nextStarted()
            assertEquals(MangaDetailActivity::class.java.name, detail.component!!.className)
            // The detail page gets the reader's mangaId extra.
            assertEquals(1, detail.getIntExtra("mangaId", -1))
        }
        reader(MangaReaderVerticalActivity::class.java, 1, 101, fromDetail = true).use { scenario ->
            loaded(scenario, 101)
            onMain(scenario) {
                it.findViewById<View>(R.id.btnDetail).performClick()
                // When the reader was opened from the detail page, the same button just finishes
                // it.
                assertTrue(it.isFinishing)
            }
        }
    }

    @Test
    fun offShelfChapterShowsTheChapterCover() {
        reader(MangaReaderHorizontalActivity::class.java, 2, 299).use { scenario ->
            waitUntil("the off-shelf cover") {
                var shown = false
                scenario.onActivity { shown = it.findViewById<View>(R.id.chapterOffShelfRoot).visibility == View.VISIBLE }
                shown
            }
        }
    }

    /**
     * Launches the given reader class with the three extras the reader reads. fromDetail defaults
     * to false.
     */
    private fun <A : MangaReaderBaseActivity> reader(cls: Class<A>, mangaId: Int, chapterId: Int, fromDetail: Boolean = false) =
        ActivityScenario.launch<A>(Intent(ApplicationProvider.getApplicationContext(), cls)
            .putExtra("mangaId", mangaId).putExtra("chapterId", chapterId).putExtra("isFromDetail", fromDetail))

    /** 等到该话已载入, 返回阅读器的 ViewPager2 */
    private fun <A : MangaReaderBaseActivity> loaded(scenario: ActivityScenario<A>, chapterId: Int): ViewPager2 {
        // Set on every poll, so it holds the reader's pager once the wait ends.
        var pager: ViewPager2? = null
        waitUntil("chapter $chapterId") {
            var ok = false
            scenario.onActivity { a ->
                pager = a.findViewById(R.id.viewPager2)
                // Both must hold: the presenter is on the chapter, and the adapter has that
                // chapter's images. Tests therefore never act while the previous chapter is still
                // on screen.
                ok = a.presenter.chapterIdNow == chapterId && when (val adapter = pager!!.adapter) {
                    is HorizontalMangaAdapter -> adapter.pages.any { it.chapterId == chapterId && it.url != null }
                    is VerticalMangaChapterAdapter -> adapter.chapters.any { it.chapterId == chapterId && it.urls.isNotEmpty() }
                    else -> false
                }
            }
            ok
        }
        return pager!!
    }

    private fun page(pager: ViewPager2): View {
        // The first child of a ViewPager2 is its internal RecyclerView.
        val list = pager.getChildAt(0) as RecyclerView
        // The current item must already be bound and laid out, or the !! fails.
        return list.findViewHolderForAdapterPosition(pager.currentItem)!!.itemView
    }

    /**
     * fx and fy are fractions of the screen size, taken from display metrics, not of the view's
     * own size.
     */
    private fun tap(view: View, fx: Float, fy: Float) {
        val dm = view.resources.displayMetrics
        val t = SystemClock.uptimeMillis()
        // The ACTION_DOWN records the tap position. The performClick that follows lets the page's
        // click handling choose a zone from it.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, dm.widthPixels * fx, dm.heightPixels * fy, 0))
        view.performClick()
    }

    /**
     * menuVisible is a private field declared on MangaReaderBaseActivity, so it is read by
     * reflection.
     */
    private fun MangaReaderBaseActivity.menuVisible(): Boolean =
        MangaReaderBaseActivity::class.java.getDeclaredField("menuVisible").let { it.isAccessible = true; it.getBoolean(this) }

    private fun <A : MangaReaderBaseActivity> sheet(scenario: ActivityScenario<A>): ChapterBottomSheetDialog? {
        var s: ChapterBottomSheetDialog? = null
        // The chapter sheet is looked up by its fragment tag "chapter". The result is null if the
        // sheet is missing or has another type.
        scenario.onActivity { s = it.supportFragmentManager.findFragmentByTag("chapter") as? ChapterBottomSheetDialog }
        return s
    }

    /**
     * Returns the most recently shown dialog of type D that is still showing, or null when there
     * is none.
     */
    private inline fun <reified D : Dialog> hint(): D? = ShadowDialog.getShownDialogs().lastOrNull { it is D && it.isShowing } as D?

    private fun toast() = texts(ShadowToast.getLatestToast()?.view).joinToString()

    companion object {
        // The phone number of the signed-in test user whose backend record the tests inspect.
        const val PHONE = "13800000001"
    }
}
