/*
 * Robolectric tests of the bookshelf tab on the home screen. They cover favourites (order, login
 * gate, removal) and reading history (day groups, badges, resuming in the right reader, deletion).
 * Favourites are seeded on the backend user and history through HistoryUtil before HomeActivity is
 * launched. openBookshelf picks the third bottom tab and, for history, the pager's second page.
 * The top-level helpers items, bound and later are also used by CommentTest, to read every row of
 * a list and to let the click debounce pass.
 */
package com.garrero.app

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager2.widget.ViewPager2
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import backend.BackendServer
import com.garrero.app.AppTestSupport.backend
import com.garrero.app.AppTestSupport.freshStart
import com.garrero.app.AppTestSupport.latestDialog
import com.garrero.app.AppTestSupport.nextStarted
import com.garrero.app.AppTestSupport.onMain
import com.garrero.app.AppTestSupport.signIn
import com.garrero.app.AppTestSupport.signOut
import com.garrero.app.AppTestSupport.texts
import com.garrero.app.AppTestSupport.waitUntil
import com.garrero.app.dialog.DefaultDialog
import com.garrero.app.partGeneral.bean.HistoryListBean
import com.garrero.app.partHome.activity.HomeActivity
import com.garrero.app.partHome.fragment.BookshelfFavFragment
import com.garrero.app.partHome.fragment.BookshelfFragment
import com.garrero.app.partHome.fragment.BookshelfHistoryFragment
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.partManga.activity.MangaDetailActivity
import com.garrero.app.partManga.activity.MangaReaderHorizontalActivity
import com.garrero.app.partManga.activity.MangaReaderVerticalActivity
import com.garrero.app.utilData.HistoryUtil
import com.google.android.material.tabs.TabLayout
import com.lib.libcommon.event.EventMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 列表的各项，逐一新绑定出来（点击监听与显示都在绑定时设置，不受屏幕高度所限）。 */
@Suppress("UNCHECKED_CAST")
internal fun RecyclerView.items(): List<View> {
    // The unchecked cast lets createViewHolder and bindViewHolder take the adapter's own holder
    // type.
    val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    // Binds each position into a new holder instead of reading the list's children, so rows past
    // the visible area are included. The returned rows are not attached to the list.
    return (0 until a.itemCount).map { pos -> a.createViewHolder(this, a.getItemViewType(pos)).also { a.bindViewHolder(it, pos) }.itemView }
}

/** 列表中含 [text] 的一项。 */
internal fun RecyclerView.bound(text: String): View = items().first { v -> texts(v).any { text in it } }

/** 让时钟走过点击防抖的间隔。 */
internal fun later() {
    // Sleeps 550 ms of real time, then advances the paused main looper by 600 ms, so the interval
    // has passed on both the wall clock and the Robolectric clock.
    Thread.sleep(550)
    InstrumentationRegistry.getInstrumentation().runOnMainSync { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) }
}

@RunWith(RobolectricTestRunner::class)
class BookshelfTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private val day = 24 * 3600 * 1000L
    /**
     * Set inside openBookshelf on the main thread; view reads fragments through it.
     */
    private lateinit var home: HomeActivity

    /**
     * A backend favourite for a work id; a larger lastReadTime means it was read more recently.
     */
    private fun fav(id: Int, time: Long) = BackendServer.Fav().apply { comicWorkId = id; lastReadTime = time }

    /** 从首页进入书架；[history] 时切到历史。 */
    private fun openBookshelf(history: Boolean = false, block: (ActivityScenario<HomeActivity>) -> Unit) =
        ActivityScenario.launch(HomeActivity::class.java).use { s ->
            onMain(s) { home = it; it.findViewById<TabLayout>(R.id.tabBottom).getTabAt(2)!!.view.performClick() }
            // For history, waits until the bookshelf fragment has a view, then moves its
            // ViewPager2 to page 1.
            if (history) {
                waitUntil("bookshelf") { home.supportFragmentManager.fragments.any { it is BookshelfFragment && it.view != null } }
                onMain(s) { view<BookshelfFragment>(R.id.viewPager).let { (it as ViewPager2).currentItem = 1 } }
            }
            // block runs inside use, so the scenario is closed once block returns.
            block(s)
        }

    /**
     * The first fragment of type F in the activity's fragment manager; it throws if there is none
     * or if it has no view yet.
     */
    private inline fun <reified F : Fragment> view(id: Int): View =
        home.supportFragmentManager.fragments.filterIsInstance<F>().first().requireView().findViewById(id)

    private fun confirm() {
        // The cast fails unless the latest showing dialog is a DefaultDialog.
        val dialog = latestDialog() as DefaultDialog
        dialog.findViewById<View>(R.id.confirmBtn).performClick()
    }

    @Test
    fun favouritesListNewestReadFirstAndOpensDetail() {
        freshStart()
        signIn()
        // Work 3 was read at 2000 and work 1 at 1000, so work 3 must be listed first.
        backend.user("13800000001").favs.addAll(listOf(fav(1, 1000), fav(3, 2000)))
        openBookshelf { s ->
            val list = { view<BookshelfFavFragment>(R.id.favMangaList) as RecyclerView }
            waitUntil("two favourites") { list().adapter?.itemCount == 2 }
            onMain(s) {
                val titles = listOf("Night Office", "Sky Blade")
                // Takes from each row the text that is one of the two titles, which gives the row
                // order.
                assertEquals(titles, list().items().map { v -> texts(v).first { it in titles } })
                // Tapping the first row must open the detail page for work 3.
                list().items()[0].performClick()
            }
            val detail = nextStarted()
            assertEquals(MangaDetailActivity::class.java.name, detail.component!!.className)
            assertEquals(3, detail.getIntExtra("mangaId", -1))
        }
    }

    @Test
    fun favouritesNeedLogin() {
        freshStart()
        // signOut saves a null user, so the favourites page shows its login cover.
        signOut()
        openBookshelf { s ->
            onMain(s) {
                val cover = view<BookshelfFavFragment>(R.id.pageCover)
                assertTrue(texts(cover).contains(home.getString(R.string.bookshelf_fav_login)))
                // The cover's button leads to LoginActivity.
                cover.findViewById<View>(R.id.btnComplete).performClick()
            }
            assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        }
    }

    @Test
    fun removePickedThenAllFavouritesLeavesEmptyShelf() {
        freshStart()
        signIn()
        val me = backend.user("13800000001")
        me.favs.addAll(listOf(fav(1, 1000), fav(2, 2000), fav(3, 3000)))
        openBookshelf { s ->
            val list = { view<BookshelfFavFragment>(R.id.favMangaList) as RecyclerView }
            waitUntil("three favourites") { list().adapter?.itemCount == 3 }
            // Edit mode, then one row picked by title, delete, and confirm in the dialog.
            onMain(s) { view<BookshelfFavFragment>(R.id.edit).performClick() }
            onMain(s) { list().bound("Spring Letters").performClick() }
            onMain(s) { view<BookshelfFavFragment>(R.id.deleteBtn).performClick() }
            onMain(s) { confirm() }
            waitUntil("one removed") { list().adapter!!.itemCount == 2 }
            // The picked title belonged to work 2, so ids 1 and 3 remain on the server, in order.
            assertEquals(listOf(1, 3), me.favs.map { it.comicWorkId })
            // later lets the debounce pass before edit is tapped again.
            later()
            onMain(s) { view<BookshelfFavFragment>(R.id.edit).performClick() }
            // Select all, then delete, removes the remaining two.
            onMain(s) { view<BookshelfFavFragment>(R.id.selectAllBtn).performClick() }
            onMain(s) { view<BookshelfFavFragment>(R.id.deleteBtn).performClick() }
            onMain(s) { confirm() }
            waitUntil("shelf empty") { list().adapter!!.itemCount == 0 }
            assertTrue(me.favs.isEmpty())
            // An empty shelf shows the cover with the empty text.
            onMain(s) { assertTrue(texts(view<BookshelfFavFragment>(R.id.pageCover)).contains(home.getString(R.string.bookshelf_fav_empty))) }
        }
    }

    private fun setHistory() {
        val now = System.currentTimeMillis()
        // Three entries dated now, one day ago and five days ago. They fall into the today,
        // this-week and earlier groups, each group with a header row, so the list holds 6 items.
        // viewMethod picks the reader: 2 for vertical, 1 for horizontal.
        HistoryUtil.getHistoryBean().list = arrayListOf(
            HistoryListBean(1, now, null, "Sky Blade", 102, "2", viewMethod = 2),
            HistoryListBean(2, now - day, null, "Spring Letters", 202, "2", viewMethod = 1),
            HistoryListBean(4, now - 5 * day, null, "Cat Cafe", 401, "1", viewMethod = 2))
        // Persists the list the history page reads.
        HistoryUtil.saveHistory()
    }

    @Test
    fun historyGroupedByDayWithBadgesAndContinuesInTheMangasReader() {
        freshStart()
        signIn()
        setHistory()
        // Gives work 4 a shelf status on the backend; the asserts below expect its row to show the
        // txt_history_delete marker.
        backend.setShelfStatus(4, 6)
        openBookshelf(history = true) { s ->
            val list = { view<BookshelfHistoryFragment>(R.id.historyMangaList) as RecyclerView }
            waitUntil("history") { list().adapter?.itemCount == 6 }
            onMain(s) {
                // Flattens the texts of all rows, headers included; filtering them to the expected
                // headers and titles checks their order.
                val shown = list().items().flatMap(::texts)
                val order = listOf(home.getString(R.string.today_read), "Sky Blade", home.getString(R.string.this_week_read), "Spring Letters",
                    home.getString(R.string.history_early), "Cat Cafe")
                assertEquals(order, shown.filter { it in order })
                assertTrue(shown.contains(home.getString(R.string.txt_history_update_chapter_label, "3")))
                assertEquals(View.VISIBLE, list().bound("Cat Cafe").findViewById<View>(R.id.txt_history_delete).visibility)
                assertEquals(View.GONE, list().bound("Sky Blade").findViewById<View>(R.id.txt_history_delete).visibility)
                // 复用的行: 下架项 (5) 的行换绑正常项 (1) 时不留下架标记, 反之继续阅读不打开原先那部
                val a = list().adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
                // Binds position 5 (Cat Cafe), then position 1 (Sky Blade), into one holder, as
                // recycling would, so leftovers from the first bind would show.
                val row = a.createViewHolder(list(), a.getItemViewType(1)).also { a.bindViewHolder(it, 5); a.bindViewHolder(it, 1) }
                assertEquals(View.GONE, row.itemView.findViewById<View>(R.id.txt_history_delete).visibility)
                // Bound back to position 5, its read button must start nothing, which the shadow's
                // empty nextStartedActivity confirms.
                a.bindViewHolder(row, 5)
                row.itemView.findViewById<View>(R.id.btn_history_read).performClick()
                assertNull(shadowOf(home).nextStartedActivity)
                // Spring Letters was saved with viewMethod 1, so it opens the horizontal reader at
                // its chapter 202.
                list().bound("Spring Letters").findViewById<View>(R.id.btn_history_read).performClick()
            }
            val reader = nextStarted()
            assertEquals(MangaReaderHorizontalActivity::class.java.name, reader.component!!.className)
            assertEquals(2, reader.getIntExtra("mangaId", -1))
            assertEquals(202, reader.getIntExtra("chapterId", -1))
            later()
            // Sky Blade, with viewMethod 2, opens the vertical reader at chapter 102.
            onMain(s) { list().bound("Sky Blade").findViewById<View>(R.id.btn_history_read).performClick() }
            val vertical = nextStarted()
            assertEquals(MangaReaderVerticalActivity::class.java.name, vertical.component!!.className)
            assertEquals(102, vertical.getIntExtra("chapterId", -1))
        }
    }

    @Test
    fun deletePickedHistoryEntriesDropsTheirDayHeader() {
        freshStart()
        signIn()
        setHistory()
        openBookshelf(history = true) { s ->
            val list = { view<BookshelfHistoryFragment>(R.id.historyMangaList) as RecyclerView }
            waitUntil("history") { list().adapter?.itemCount == 6 }
            onMain(s) { view<BookshelfHistoryFragment>(R.id.edit).performClick() }
            onMain(s) { list().bound("Sky Blade").performClick() }
            onMain(s) { view<BookshelfHistoryFragment>(R.id.deleteBtn).performClick() }
            onMain(s) { confirm() }
            // Removing the only entry read today also drops its header, so 6 rows become 4.
            waitUntil("entry deleted") { list().adapter!!.itemCount == 4 }
            assertEquals(listOf(2, 4), HistoryUtil.getHistoryBean().list!!.map { it.id })
            onMain(s) {
                val shown = list().items().flatMap(::texts)
                assertTrue(home.getString(R.string.today_read) !in shown && "Sky Blade" !in shown)
            }
            // 登出: 列表随之清空
            onMain(s) { signOut(); EventMessage.post(EventMessage(258)) }
            // childCount counts rows attached to the list, so 0 means none is laid out.
            waitUntil("no rows left") { list().childCount == 0 }
        }
    }
}
