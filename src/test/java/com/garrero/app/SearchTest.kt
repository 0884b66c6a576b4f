/*
 * Robolectric tests of manga search and its recent-search history. Typing into the focused field
 * shows suggestions, and clearing focus runs the search. Results arrive 15 per page, and the
 * refresh layout loads more until the total is reached. Each search is put at the front of a
 * history list that keeps ten words. clearHistory restarts the app and empties the stored history
 * before every test. Views looks up the activity's widgets once, and items, ids, titles and words
 * read the adapters' current lists so the assertions follow what is displayed.
 */
package com.garrero.app

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import com.garrero.app.AppTestSupport.freshStart
import com.garrero.app.AppTestSupport.nextStarted
import com.garrero.app.AppTestSupport.onMain
import com.garrero.app.AppTestSupport.waitUntil
import com.garrero.app.partHome.activity.HomeActivity
import com.garrero.app.partManga.activity.MangaDetailActivity
import com.garrero.app.partSearch.activity.MangaSearchActivity
import com.garrero.app.partSearch.bean.MangaSearchListBean
import com.garrero.app.partSearch.mvp.presenter.MangaSearchPresenterImpl
import com.garrero.app.utilData.MangaSearchHistoryUtil
import com.garrero.app.view.ClearBtnEditText
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 搜索 (按标题分页、联想) 与搜索记录 */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    @Before
    fun clearHistory() {
        freshStart()
        // Replaces the stored list with an empty one, so history order starts fresh in each test.
        MangaSearchHistoryUtil.getData().list = ArrayList()
    }

    @Test
    fun searchFromDiscoverSuggestsPagesResultsAndTapOpensDetail() {
        ActivityScenario.launch(HomeActivity::class.java).use { home ->
            lateinit var activity: HomeActivity
            home.onActivity { activity = it }
            // Polls until the home layout has a search button.
            waitUntil("the search button") { activity.findViewById<View>(R.id.btnSearch) != null }
            onMain(home) { activity.findViewById<View>(R.id.btnSearch).performClick() }
        }
        // The search page is launched from the Intent the home button started.
        ActivityScenario.launch<MangaSearchActivity>(nextStarted()).use { search ->
            val v = views(search)
            // Text typed while the field has focus shows suggestions.
            onMain(search) { v.edit.requestFocus(); v.edit.setText("star") }
            // "star" gives 6 suggestions, and the list must be visible.
            waitUntil("6 suggestions") { titles(v.hints).size == 6 && v.hints.isShown }
            // Clearing focus runs the search for the typed text.
            onMain(search) { v.edit.clearFocus() }
            // 17 部 "Star ...": 每页 15 部, 按人气
            waitUntil("the first page") { ids(v.results) == (5..19).toList() && v.results.isShown }
            onMain(search) { v.refresh.autoLoadMore() }
            // The second page adds only ids 20 and 21, reaching the total of 17.
            waitUntil("the second page") { ids(v.results) == (5..21).toList() }
            // Once the total is reached, autoLoadMore returns false.
            onMain(search) { assertFalse("no load-more past the total", v.refresh.autoLoadMore()) }
            waitUntil("the results laid out") { v.results.findViewHolderForAdapterPosition(2) != null }
            onMain(search) { v.results.findViewHolderForAdapterPosition(2)!!.itemView.performClick() }
            nextStarted().let {
                assertEquals(MangaDetailActivity::class.java.name, it.component!!.className)
                // Ids run 5, 6, 7, so position 2 opens manga 7.
                assertEquals(7, it.getIntExtra("mangaId", -1))
            }
        }
    }

    @Test
    fun emptyQuerySearchesNothingAndNoMatchShowsEmptyState() {
        ActivityScenario.launch(MangaSearchActivity::class.java).use { search ->
            val v = views(search)
            // Whitespace only counts as empty, so it neither searches nor enters the history.
            onMain(search) { v.edit.requestFocus(); v.edit.setText("   "); v.edit.clearFocus() }
            waitUntil("idle") { true }
            onMain(search) {
                assertFalse(v.results.isShown)
                assertEquals(emptyList<String>(), MangaSearchHistoryUtil.getStringList())
            }
            onMain(search) { v.edit.requestFocus(); v.edit.setText("zzz"); v.edit.clearFocus() }
            // "zzz" matches nothing, so the empty-state view is shown instead of results.
            waitUntil("the empty state") { v.activity.findViewById<View>(R.id.txtNoData).isShown }
            assertEquals(emptyList<Int>(), ids(v.results))
        }
    }

    @Test
    fun recentSearchesKeepTenNewestFirstReSearchOnTapAndClear() {
        ActivityScenario.launch(MangaSearchActivity::class.java).use { search ->
            val v = views(search)
            for (i in 1..11) {
                onMain(search) { v.edit.requestFocus(); v.edit.setText("word$i"); v.edit.clearFocus() }
                // Waits until both the history shows the word and the request has finished, so a
                // late result cannot cover the history later.
                waitUntil("word$i searched") { words(v.history).firstOrNull() == "word$i" && searched(v) }
            }
            // Only ten are kept, newest first, so word1 is gone.
            assertEquals((11 downTo 2).map { "word$it" }, words(v.history))
            // 清空输入后显示搜索记录
            onMain(search) { v.edit.setText("") }
            // Emptying the field switches the page to the history list.
            waitUntil("the history shown") { v.history.isShown }
            // 排好记录列表 (不等下一帧) 再点第 7 个
            onMain(search) {
                // Measures at the list's own width and up to 20000 high, then lays it out at that
                // height, so every row has a view holder.
                v.history.measure(View.MeasureSpec.makeMeasureSpec(v.history.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
                v.history.layout(v.history.left, v.history.top, v.history.right, v.history.top + v.history.measuredHeight)
                // Position 6 holds word5, counting word11, word10, word9, word8, word7, word6,
                // word5.
                v.history.findViewHolderForAdapterPosition(6)!!.itemView.performClick()
            }
            waitUntil("word5 searched again") { words(v.history).firstOrNull() == "word5" }
            assertEquals("word5", v.edit.text.toString())
            // A repeated word moves to the front instead of appearing twice, so the list still
            // holds ten.
            assertEquals(listOf("word5") + (11 downTo 2).filter { it != 5 }.map { "word$it" }, words(v.history))
            onMain(search) { v.activity.findViewById<View>(R.id.btnDelHistory).performClick() }
            assertEquals(emptyList<String>(), words(v.history))
            // Clearing empties both the shown list and the stored one.
            assertEquals(emptyList<String>(), MangaSearchHistoryUtil.getStringList())
        }
    }

    /**
     * Looks up the page's widgets once, so each test works with the same objects.
     */
    private class Views(val activity: MangaSearchActivity) {
        val edit: EditText = activity.findViewById<ClearBtnEditText>(R.id.editSearch).editText
        val hints: RecyclerView = activity.findViewById(R.id.searchHintList)
        val results: RecyclerView = activity.findViewById(R.id.searchMangaList)
        val history: RecyclerView = activity.findViewById(R.id.historyWordList)
        val refresh: SmartRefreshLayout = activity.findViewById(R.id.refresh)
    }

    private fun views(scenario: ActivityScenario<MangaSearchActivity>): Views {
        lateinit var v: Views
        // The lateinit value is set from onActivity before it is returned.
        scenario.onActivity { v = Views(it) }
        return v
    }

    /** 最近一次搜索的请求已答完 (其结果不会再盖住之后显示的搜索记录) */
    private fun searched(v: Views) = (v.activity.presenter as MangaSearchPresenterImpl).pendingJob?.isCompleted != false

    /**
     * Copies the adapter's list, so later changes do not affect a result already read.
     */
    private fun items(rv: RecyclerView) = (rv.adapter as EasyRVAdapter<*>).mList.toList()
    private fun ids(rv: RecyclerView) = items(rv).map { (it as MangaSearchListBean).id }
    private fun titles(rv: RecyclerView) = items(rv).map { (it as MangaSearchListBean).title }
    private fun words(rv: RecyclerView) = items(rv).map { it as String }
}
