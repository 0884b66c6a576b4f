/*
 * Robolectric tests open MangaDetailActivity for a manga id and check what the test backend's data
 * produces. They cover the header fields, the chapter grid and its sort, opening a reader at a
 * chapter from the grid or the full chapter sheet, resuming from reading history, favouriting, and
 * the off-shelf cover for an unknown id. Each test launches the detail activity through detail(),
 * waits in loaded() until the chapter adapter has entries, and then reads or clicks views on the
 * main thread. RecyclerViews are measured and laid out by hand so item views exist to click or
 * read.
 */
package com.garrero.app

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.cache.AppCache
import com.garrero.app.AppTestSupport.backend
import com.garrero.app.AppTestSupport.freshStart
import com.garrero.app.AppTestSupport.latestDialog
import com.garrero.app.AppTestSupport.nextStarted
import com.garrero.app.AppTestSupport.onMain
import com.garrero.app.AppTestSupport.signIn
import com.garrero.app.AppTestSupport.texts
import com.garrero.app.AppTestSupport.waitUntil
import com.garrero.app.dialog.bottomSheet.ChapterBottomSheetDialog
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.partManga.activity.MangaDetailActivity
import com.garrero.app.partManga.activity.MangaReaderHorizontalActivity
import com.garrero.app.partManga.activity.MangaReaderVerticalActivity
import com.garrero.app.partManga.adapter.ChapterAdapter
import com.garrero.app.partManga.bean.MangaDetailBean
import com.garrero.app.utilData.HistoryUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 漫画详情: 展示、章节排序与选择、开始/继续阅读、收藏、下架 */
@RunWith(RobolectricTestRunner::class)
class MangaDetailTest {

    /**
     * Starts each test signed out and with empty reading history, so btnRead starts at the first
     * chapter and favouriting redirects to login.
     */
    @Before
    fun setUp() {
        freshStart()
        AppCache.userCache.save(null)
        HistoryUtil.getHistoryBean().list?.clear()
    }

    @Test
    fun detailShowsTheMangaAndItsChaptersAndSortReverses() {
        detail(2).use { scenario ->
            loaded(scenario)
            onMain(scenario) { a ->
                assertEquals("Spring Letters", a.findViewById<TextView>(R.id.txtTitle).text.toString())
                assertEquals("Mei Su", a.findViewById<TextView>(R.id.txtAuthorName).text.toString())
                assertEquals("Romance", a.findViewById<TextView>(R.id.txtTag).text.toString())
                assertEquals(a.getString(R.string.completed), a.findViewById<TextView>(R.id.txtMangaStat).text.toString())
                // Chapters are listed ascending by default.
                assertEquals(listOf(201, 202), chapters(a).displayList.map { it.id })
                val comments = a.findViewById<RecyclerView>(R.id.rvComment)
                // Measuring and laying out by hand makes the RecyclerView bind its items, so texts
                // can find the comment text.
                comments.measure(0, 0); comments.layout(0, 0, 1000, 2000)
                assertTrue(texts(comments).contains("So gentle and sad."))
                // btnSort toggles the order: the first click reverses it, and the second restores
                // ascending.
                a.findViewById<View>(R.id.btnSort).performClick()
                assertEquals(listOf(202, 201), chapters(a).displayList.map { it.id })
                a.findViewById<View>(R.id.btnSort).performClick()
                assertEquals(listOf(201, 202), chapters(a).displayList.map { it.id })
            }
        }
    }

    @Test
    fun gridAndMoreSheetOpenTheReaderAtTheChapter() {
        detail(2).use { scenario ->
            loaded(scenario)
            // Position 1 is chapter 202. This manga opens the horizontal reader, and the intent
            // marks the start as coming from the detail page.
            onMain(scenario) { item(it, 1).performClick() }
            val reader = nextStarted()
            assertEquals(MangaReaderHorizontalActivity::class.java.name, reader.component!!.className)
            assertEquals(202, reader.getIntExtra("chapterId", -1))
            assertTrue(reader.getBooleanExtra("isFromDetail", false))
        }
        detail(32).use { scenario ->
            loaded(scenario)
            onMain(scenario) { a ->
                assertEquals(listOf(3201, 3202, 3203, 3204, 3205, 3206, null, 3209), chapters(a).displayList.map { it.id })
                // 高亮过当前章节的格子复用为 "…" 时不再高亮
                val cell = chapters(a).onCreateViewHolder(a.findViewById(R.id.rvChapter), 0)
                chapters(a).currentChapterId = 3201
                chapters(a).onBindViewHolder(cell, 0)
                chapters(a).onBindViewHolder(cell, 6)
                assertEquals(a.getColor(R.color.color_8e959c), cell.getView<TextView>(R.id.txtChapter).currentTextColor)
                // Clicking the placeholder opens the full chapter sheet instead of a reader.
                item(a, 6).performClick()
            }
            var sheet: ChapterBottomSheetDialog? = null
            // The sheet is found by its "chapter" tag. The wait ends only once its adapter is set,
            // because the sheet's list is used next.
            waitUntil("the chapter sheet") {
                scenario.onActivity { sheet = it.supportFragmentManager.findFragmentByTag("chapter") as? ChapterBottomSheetDialog }
                sheet?.adapter != null
            }
            onMain(scenario) {
                // The sheet lists all nine chapters.
                assertEquals(9, sheet!!.adapter!!.displayList.size)
                val list = sheet!!.chapterRecycler!!
                list.measure(0, 0); list.layout(0, 0, 1000, 4000)
                // 第0项为表头
                list.findViewHolderForAdapterPosition(8)!!.itemView.performClick()
            }
            val reader = nextStarted()
            // Manga 32 opens the vertical reader.
            assertEquals(MangaReaderVerticalActivity::class.java.name, reader.component!!.className)
            assertEquals(3208, reader.getIntExtra("chapterId", -1))
        }
    }

    @Test
    fun readStartsAtTheFirstChapterOrContinuesFromHistory() {
        detail(1).use { scenario ->
            loaded(scenario)
            onMain(scenario) { it.findViewById<View>(R.id.btnRead).performClick() }
            val reader = nextStarted()
            assertEquals(MangaReaderVerticalActivity::class.java.name, reader.component!!.className)
            // With no history, reading starts at the first chapter, 101.
            assertEquals(101, reader.getIntExtra("chapterId", -1))
            onMain(scenario) {
                // Records chapter 102 as read for manga 1. The detail page must pick this up and
                // switch btnRead to continue reading.
                HistoryUtil.addHistory(MangaDetailBean(id = 1, title = "Sky Blade", viewMethod = 2), 102, "2")
            }
            onMain(scenario) { a ->
                assertEquals(a.getString(R.string.continue_reading), a.findViewById<TextView>(R.id.btnRead).text.toString())
                assertEquals(102, chapters(a).currentChapterId)
                a.findViewById<View>(R.id.btnRead).performClick()
            }
            assertEquals(102, nextStarted().getIntExtra("chapterId", -1))
        }
    }

    @Test
    fun favouriteNeedsLoginAndStaysInStepWithTheReader() {
        detail(1).use { scenario ->
            loaded(scenario)
            onMain(scenario) { it.findViewById<View>(R.id.btnFav).performClick() }
            // A signed-out favourite click opens login instead of saving anything.
            assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        }
        signIn(PHONE)
        detail(1).use { scenario ->
            loaded(scenario)
            ActivityScenario.launch<MangaReaderVerticalActivity>(Intent(ApplicationProvider.getApplicationContext(), MangaReaderVerticalActivity::class.java)
                .putExtra("mangaId", 1).putExtra("chapterId", 101)).use { reader ->
                waitUntil("the reader") { var ok = false; reader.onActivity { ok = it.presenter.chapterList != null }; ok }
                onMain(scenario) { it.findViewById<View>(R.id.btnFav).performClick() }
                waitUntil("the favourite in the reader") {
                    var ok = false
                    // Favouriting on the detail page must be reflected in the open reader's
                    // txtFav.
                    reader.onActivity { ok = it.findViewById<TextView>(R.id.txtFav).text.toString() == it.getString(R.string.fav_added) }
                    ok
                }
                // The backend now holds manga 1 as the user's only favourite.
                assertEquals(listOf(1), backend.user(PHONE).favs.map { it.comicWorkId })
                Thread.sleep(500) // 按钮的防连点间隔
                onMain(scenario) { a ->
                    assertEquals(a.getString(R.string.fav_added), a.findViewById<TextView>(R.id.txtFav).text.toString())
                    a.findViewById<View>(R.id.btnFav).performClick()
                }
                // 取消收藏先询问, 确认按钮在 cancelBtn 的位置
                onMain(scenario) { latestDialog()!!.findViewById<View>(R.id.cancelBtn).performClick() }
                // Confirming the dialog removes the favourite on the backend, and the reader's
                // label must change back.
                waitUntil("the favourite removed") { backend.user(PHONE).favs.isEmpty() }
                waitUntil("the reader unfavourited") {
                    var ok = false
                    reader.onActivity { ok = it.findViewById<TextView>(R.id.txtFav).text.toString() != it.getString(R.string.fav_added) }
                    ok
                }
            }
        }
    }

    @Test
    fun missingMangaShowsTheOffShelfCover() {
        detail(99).use { scenario ->
            waitUntil("the off-shelf cover") {
                var shown = false
                scenario.onActivity { shown = it.findViewById<View>(R.id.offShelfRoot).visibility == View.VISIBLE }
                shown
            }
        }
    }

    private fun detail(mangaId: Int) = ActivityScenario.launch<MangaDetailActivity>(
        Intent(ApplicationProvider.getApplicationContext(), MangaDetailActivity::class.java).putExtra("mangaId", mangaId))

    /**
     * Cast to ChapterAdapter, which fails if rvChapter is unset or holds another adapter type.
     */
    private fun chapters(a: MangaDetailActivity) = a.findViewById<RecyclerView>(R.id.rvChapter).adapter as ChapterAdapter

    /**
     * A non-empty chapter list serves as the sign that the detail data has arrived and been bound.
     */
    private fun loaded(scenario: ActivityScenario<MangaDetailActivity>) =
        waitUntil("the detail page") { var ok = false; scenario.onActivity { ok = chapters(it).displayList.isNotEmpty() }; ok }

    /**
     * A 1000 × 4000 layout is tall enough to bind the requested grid position. The !! fails the
     * test if that position was never bound.
     */
    private fun item(a: MangaDetailActivity, position: Int): View {
        val list = a.findViewById<RecyclerView>(R.id.rvChapter)
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    companion object {
        /**
         * Used with signIn, so this number must exist on the backend.
         */
        const val PHONE = "13800000001"
    }
}
