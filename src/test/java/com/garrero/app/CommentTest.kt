/*
 * Robolectric tests of the manga comment screens. They cover the paged all-comments list, posting
 * and replying, the empty state, recreation with the long-press menu open, and login gates. They
 * also cover likes kept in step between list and thread, deletion, thread paging and the detail
 * page's newest three. Comments are seeded and results checked by posting JSON straight to the
 * backend's comment endpoints with OkHttp, while the app is driven through ActivityScenario,
 * onMain and waitUntil. Rows are read with the items and bound helpers from BookshelfTest.
 */
package com.garrero.app

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.garrero.app.AppTestSupport.backend
import com.garrero.app.AppTestSupport.freshStart
import com.garrero.app.AppTestSupport.nextStarted
import com.garrero.app.AppTestSupport.onMain
import com.garrero.app.AppTestSupport.signIn
import com.garrero.app.AppTestSupport.signOut
import com.garrero.app.AppTestSupport.texts
import com.garrero.app.AppTestSupport.waitUntil
import com.garrero.app.dialog.bottomSheet.MenuDialog
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.partManga.activity.MangaCommentActivity
import com.garrero.app.partManga.activity.MangaCommentDetailActivity
import com.garrero.app.partManga.activity.MangaDetailActivity
import com.garrero.app.partManga.bean.CommentListMainBean
import com.garrero.app.partManga.adapter.CommentAdapter
import com.garrero.app.partManga.bean.MangaDetailBean
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.JsonObject
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommentTest {
    private val ctx get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** 直接调用评论接口（测试自己的准备与核对）。 */
    private fun api(path: String, json: String, token: String? = null): JsonObject {
        // Builds a POST to the comment API on the backend's base URL; a token adds a Bearer
        // Authorization header.
        val req = Request.Builder().url(backend.baseUrl() + "task-api/tasks/app/v1/" + path)
            .post(json.toRequestBody("application/json".toMediaType()))
        token?.let { req.header("Authorization", "Bearer $it") }
        // Runs the call on the test thread, closes the response through use and parses the body as
        // a JSON object; a null body throws.
        return OkHttpClient().newCall(req.build()).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    /**
     * Up to 100 replies under comment id root, read without a token.
     */
    private fun replies(root: Int) = api("comment/page_child", """{"id":"$root","pageNo":1,"pageSize":100}""")
        .getAsJsonObject("data").getAsJsonArray("list").map { it.asJsonObject }

    /**
     * The first 100 top-level comments of a manga, newest first. With a token, each carries that
     * user's thumb flag, which the like test reads.
     */
    private fun roots(manga: Int, token: String? = null) = api("comment/page", """{"workId":$manga,"pageNo":1,"pageSize":100}""", token)
        .getAsJsonObject("data").getAsJsonArray("list").map { it.asJsonObject }

    /**
     * Opens the all-comments page with a MangaDetailBean under manga_bean, with both counts set to
     * first.
     */
    private fun comments(manga: Int, title: String, first: Int) = ActivityScenario.launch<MangaCommentActivity>(
        Intent(ctx, MangaCommentActivity::class.java).putExtra("manga_bean",
            MangaDetailBean(id = manga, title = title, firstLevelCommentCount = first, allCommentCount = first)))

    private fun Activity.list() = findViewById<RecyclerView>(R.id.rvComment)

    /** 输入并发送（先让时钟走过发送键的防抖间隔）。 */
    private fun <A : Activity> send(s: ActivityScenario<A>, text: String) {
        // Runs later first, so the send button is past its click debounce.
        later()
        onMain(s) {
            it.findViewById<EditText>(R.id.editComment).setText(text)
            it.findViewById<View>(R.id.btnSend).performClick()
        }
    }

    /** 长按评论后底部菜单中的一项。 */
    private fun menu(a: FragmentActivity, label: String): View? {
        // Takes the first MenuDialog fragment, so a long press must have shown one.
        val dialog = a.supportFragmentManager.fragments.filterIsInstance<MenuDialog>().first()
        // menuViews pairs an entry with its view; the last view whose label matches is returned,
        // or null if none matches.
        return dialog.menuViews.lastOrNull { it.first.label == label }?.second
    }

    @Test
    fun allCommentsPagedNewestFirst() {
        freshStart()
        // login returns a session token for another seeded user, used to post as that user.
        val mia = backend.login("13800000002")
        // Posts 17 comments, note 1 to note 17, on work 3.
        for (i in 1..17) api("comment/add", """{"workId":3,"context":"note $i","type":0}""", mia)
        comments(3, "Night Office", 17).use { s ->
            waitUntil("first page") { act(s).list().adapter?.itemCount == 15 }
            // The first page holds 15 of the 17 and is newest first, so note 17 is at index 0.
            onMain(s) { assertEquals("note 17", (it.list().adapter as CommentAdapter).mList[0].content) }
            // Calls the activity's load-more handler directly instead of dragging the refresh
            // layout.
            onMain(s) { it.onLoadMore(it.findViewById<SmartRefreshLayout>(R.id.refresh)) }
            // The second page adds the remaining 2, for 17 in all.
            waitUntil("second page") { act(s).list().adapter?.itemCount == 17 }
        }
    }

    /**
     * Returns the scenario's current activity; waitUntil calls it inside runOnMainSync, so the
     * reads run on the main thread.
     */
    private fun <A : Activity> act(s: ActivityScenario<A>): A { var a: A? = null; s.onActivity { a = it }; return a!! }

    @Test
    fun postCommentAndReplyToAReply() {
        freshStart()
        val me = signIn()
        // The list shows 6 items for this page's 4 top-level comments, because reply rows sit in
        // the same list.
        comments(1, "Sky Blade", 4).use { s ->
            waitUntil("comments") { act(s).list().adapter?.itemCount == 6 }
            // Blank text must not be posted; the server count below confirms it.
            send(s, "   ")
            onMain(s) { it.findViewById<EditText>(R.id.editComment).setText("x".repeat(600)) }
            // Setting 600 characters leaves 500, so the input caps its length.
            onMain(s) { assertEquals(500, it.findViewById<EditText>(R.id.editComment).text.length) }
            onMain(s) { it.findViewById<EditText>(R.id.editComment).setText("") }
            // Still 4 top-level comments on the server after the blank send.
            assertEquals(4, roots(1).size)
            send(s, "Hello there")
            waitUntil("new comment on top") { (act(s).list().adapter as CommentAdapter).mList[0].content == "Hello there" }
            // The shown count goes from 4 to 5.
            onMain(s) { assertEquals("5", it.findViewById<TextView>(R.id.txtCommentCount).text.toString()) }
            // Read with the token, the newest top-level comment is the one just sent.
            assertEquals("Hello there", roots(1, me)[0].get("context").asString)

            later()
            // Long-pressing a reply row opens the menu for that reply.
            onMain(s) { it.list().bound("Waiting for chapter 4!").findViewById<View>(R.id.subCommentRoot).performLongClick() }
            onMain(s) {
                it.findViewById<EditText>(R.id.editComment).setText("Me too")
                // The text_1 entry makes the pressed reply the target; the text typed before it is
                // kept and sent.
                menu(it, it.getString(R.string.text_1))!!.performClick()
                it.findViewById<View>(R.id.btnSend).performClick()
            }
            waitUntil("reply shown") { (act(s).list().adapter as CommentAdapter).mList.any { it.content == "Me too" } }
            val reply = replies(1).last()
            assertEquals("Me too", reply.get("context").asString)
            // The new reply's parent is reply 3, and it records the nickname of that reply's
            // author.
            assertEquals("3", reply.get("parentId").asString)
            assertEquals("Mia", reply.get("backUserNickName").asString)
            onMain(s) {
                val shown = it.list().items().flatMap(::texts)
                // The new reply, shown with the reply prefix and that nickname, comes after the
                // row it answers.
                assertTrue(shown.indexOf("回复Mia：Me too") > shown.indexOfFirst { "Waiting for chapter 4!" in it })
            }
        }
    }

    @Test
    fun firstCommentOnAnEmptyPageHidesTheEmptyState() {
        freshStart()
        signIn()
        comments(3, "Night Office", 0).use { s ->
            waitUntil("empty state") { act(s).findViewById<View>(R.id.noCommentIconRoot).visibility == View.VISIBLE }
            // With 0 comments, the empty icon shows and the total reads text_106 filled with 0.
            onMain(s) { assertEquals(ctx.getString(R.string.text_106, "0"), it.findViewById<TextView>(R.id.txtAllCount).text.toString()) }
            send(s, "First!")
            waitUntil("comment shown") { act(s).list().adapter?.itemCount == 1 }
            // The first posted comment fills the list and hides the empty icon.
            waitUntil("empty state hidden") { act(s).findViewById<View>(R.id.noCommentIconRoot).visibility == View.GONE }
        }
    }

    @Test
    fun menuShownWhenThePageIsRecreated() {
        freshStart()
        signIn()
        comments(1, "Sky Blade", 4).use { s ->
            waitUntil("comments") { act(s).list().adapter?.itemCount == 6 }
            onMain(s) { it.list().bound("Best manga this year.").findViewById<View>(R.id.commentRoot).performLongClick() }
            // Recreates the activity while the long-press menu is open; the page must rebuild and
            // reload its 6 rows.
            s.recreate()
            waitUntil("comments again") { act(s).list().adapter?.itemCount == 6 }
        }
    }

    @Test
    fun postingAndLikingNeedLogin() {
        freshStart()
        signOut()
        comments(1, "Sky Blade", 4).use { s ->
            waitUntil("comments") { act(s).list().adapter?.itemCount == 6 }
            // Only focusing the input while signed out starts LoginActivity.
            onMain(s) { it.findViewById<EditText>(R.id.editComment).requestFocus() }
            assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
            // Tapping like on the first row does the same.
            onMain(s) { it.list().items()[0].findViewById<View>(R.id.clickLike).performClick() }
            assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        }
    }

    @Test
    fun likeAndUnlikeKeptInStepBetweenListAndThread() {
        freshStart()
        val me = signIn()
        comments(1, "Sky Blade", 4).use { s ->
            waitUntil("comments") { act(s).list().adapter?.itemCount == 6 }
            onMain(s) { it.list().bound("Best manga this year.").findViewById<View>(R.id.clickLike).performClick() }
            // Liking sets the thumb flag on the server for this user, and the row's count shows 1.
            waitUntil("liked on the server") { roots(1, me)[0].get("thumb").asBoolean }
            onMain(s) { assertEquals("1", it.list().bound("Best manga").findViewById<TextView>(R.id.txtLikeCount).text.toString()) }
            // 点开回复进入该评论的楼层
            onMain(s) { it.list().bound("Agreed, chapter 2 even more.").findViewById<View>(R.id.subCommentRoot).performClick() }
            // Tapping the reply row started the thread page for that comment, which is launched
            // from the recorded Intent.
            val thread = nextStarted()
            assertEquals(MangaCommentDetailActivity::class.java.name, thread.component!!.className)
            ActivityScenario.launch<MangaCommentDetailActivity>(thread).use { t ->
                waitUntil("replies") { act(t).list().adapter?.itemCount == 2 }
                // A like inside the thread must reach the list that is still open, where the count
                // goes from 3 to 4.
                onMain(t) { it.findViewById<View>(R.id.likeRoot).performClick() }
                waitUntil("thread like reaches the list") {
                    act(s).list().bound("The floating isles").findViewById<TextView>(R.id.txtLikeCount).text.toString() == "4"
                }
                // Waits for the like animation to stop, then lets the debounce pass before tapping
                // again.
                waitUntil("like animation over") { !act(t).findViewById<LottieAnimationView>(R.id.animLike).isAnimating }
                later()
                // The second tap unlikes: the list count returns to 3, and the server flag for
                // comment 1 is cleared.
                onMain(t) { it.findViewById<View>(R.id.likeRoot).performClick() }
                waitUntil("unlike reaches the list") {
                    act(s).list().bound("The floating isles").findViewById<TextView>(R.id.txtLikeCount).text.toString() == "3"
                }
                assertFalse(roots(1, me).first { it.get("id").asString == "1" }.get("thumb").asBoolean)
            }
        }
    }

    @Test
    fun deleteOfferedOnlyOnOwnCommentAndRemovesItsReplies() {
        freshStart()
        val me = signIn()
        comments(1, "Sky Blade", 4).use { s ->
            waitUntil("comments") { act(s).list().adapter?.itemCount == 6 }
            // The delete entry's label in the long-press menu.
            val delete = ctx.getString(R.string.text_2)
            onMain(s) { it.list().bound("Who is the masked swordsman?").findViewById<View>(R.id.commentRoot).performLongClick() }
            // On another user's comment, the delete entry exists but is hidden.
            onMain(s) { assertEquals(View.GONE, menu(it, delete)!!.visibility) }
            // Dismisses the menu, so the next long press shows a new one.
            onMain(s) { it.supportFragmentManager.fragments.filterIsInstance<MenuDialog>().first().dismiss() }
            onMain(s) { it.list().bound("Lin Feng draws great fights.").findViewById<View>(R.id.commentRoot).performLongClick() }
            onMain(s) { menu(it, delete)!!.performClick() }
            // Deleting the user's own comment takes the rows from 6 to 5 and the count from 4 to
            // 3; the server keeps ids 6, 5 and 1.
            waitUntil("deleted") { act(s).list().adapter?.itemCount == 5 }
            onMain(s) { assertEquals("3", it.findViewById<TextView>(R.id.txtCommentCount).text.toString()) }
            assertEquals(listOf("6", "5", "1"), roots(1).map { it.get("id").asString })
        }
        // 自己的一级评论删除后其回复随之消失
        val mine = api("comment/add", """{"workId":2,"context":"mine","type":0}""", me).getAsJsonObject("data").get("id").asString
        // Another user replies with type 1, setting both parent and root to the new comment.
        api("comment/add", """{"workId":2,"context":"re","type":1,"parentId":"$mine","rootParentId":"$mine"}""", backend.login("13800000002"))
        assertEquals(1, replies(mine.toInt()).size)
        // Work 2 lists 3 items: its 2 top-level comments and that reply.
        comments(2, "Spring Letters", 2).use { s ->
            waitUntil("comments") { act(s).list().adapter?.itemCount == 3 }
            onMain(s) { it.list().bound("mine").findViewById<View>(R.id.commentRoot).performLongClick() }
            onMain(s) { menu(it, ctx.getString(R.string.text_2))!!.performClick() }
            // Deleting the comment also removes its reply row, leaving 1, and the server keeps no
            // reply under it.
            waitUntil("deleted with its reply") { act(s).list().adapter?.itemCount == 1 }
        }
        assertTrue(replies(mine.toInt()).isEmpty())
    }

    @Test
    fun threadRepliesPagedAndReplyInsideIt() {
        freshStart()
        val mia = backend.login("13800000002")
        // 16 replies from another user under comment 6, named r1 to r16.
        for (i in 1..16) api("comment/add", """{"workId":1,"context":"r$i","type":1,"parentId":"6","rootParentId":"6"}""", mia)
        signIn()
        comments(1, "Sky Blade", 4).use { s ->
            waitUntil("comments") { act(s).list().adapter?.itemCount == 9 }
            // With the replies in place the list holds 9 items; the more control on r3's row opens
            // the thread for comment 6.
            onMain(s) { it.list().bound("r3").findViewById<View>(R.id.moreRoot).performClick() }
            ActivityScenario.launch<MangaCommentDetailActivity>(nextStarted()).use { t ->
                waitUntil("first page of replies") { act(t).list().adapter?.itemCount == 15 }
                onMain(t) { it.onLoadMore(it.findViewById<SmartRefreshLayout>(R.id.refresh)) }
                waitUntil("all replies") { act(t).list().adapter?.itemCount == 16 }
                onMain(t) { it.list().scrollToPosition(15) }
                // With no reply picked, this answer goes to comment 6 itself.
                send(t, "answer")
                waitUntil("reply appended") { act(t).list().adapter?.itemCount == 17 }
                // 点一条回复: 回复它
                later()
                // Tapping a reply row makes it the target of the next send.
                onMain(t) { it.list().bound("r16").performClick() }
                send(t, "to r16")
                waitUntil("second reply appended") { act(t).list().adapter?.itemCount == 18 }
                // 再回复一条后删去, 总数随之增减
                send(t, "bye")
                waitUntil("third reply appended") { act(t).list().adapter?.itemCount == 19 }
                // The thread total reads text_106 filled with 19.
                onMain(t) { assertEquals(ctx.getString(R.string.text_106, "19"), it.findViewById<TextView>(R.id.txtAllCount).text.toString()) }
                onMain(t) { it.list().bound("bye").findViewById<View>(R.id.itemRoot).performLongClick() }
                // The thread menu labels delete with R.string.delete, not text_2.
                onMain(t) { menu(it, ctx.getString(R.string.delete))!!.performClick() }
                waitUntil("reply deleted") { act(t).list().adapter?.itemCount == 18 }
                // Deleting the reply brings the total back to 18.
                onMain(t) { assertEquals(ctx.getString(R.string.text_106, "18"), it.findViewById<TextView>(R.id.txtAllCount).text.toString()) }
            }
        }
        // A plain send in the thread has parent and root both 6, and it records the nickname of
        // comment 6's author.
        val reply = replies(6).first { it.get("context").asString == "answer" }
        assertEquals("6", reply.get("parentId").asString)
        assertEquals("6", reply.get("rootParentId").asString)
        assertEquals("Mia", reply.get("backUserNickName").asString)
        // bye was deleted, so the last reply is the one sent to r16; its parent is r16's id and
        // its root is still 6.
        val toReply = replies(6).last()
        assertEquals("to r16", toReply.get("context").asString)
        assertEquals(replies(6).first { it.get("context").asString == "r16" }.get("id").asString, toReply.get("parentId").asString)
        assertEquals("6", toReply.get("rootParentId").asString)
        assertEquals("Mia", toReply.get("backUserNickName").asString)
    }

    @Test
    fun detailPageShowsNewestThreeAndOpensThreadAndAllComments() {
        freshStart()
        signIn()
        ActivityScenario.launch<MangaDetailActivity>(Intent(ctx, MangaDetailActivity::class.java).putExtra("mangaId", 1)).use { d ->
            val list = { act(d).findViewById<RecyclerView>(R.id.rvComment) }
            // The detail page lists only 3 comments, newest first.
            waitUntil("detail comments") { list().adapter?.itemCount == 3 }
            assertEquals(listOf("Best manga this year.", "Who is the masked swordsman?", "Lin Feng draws great fights."),
                (list().adapter as CommentAdapter).mList.map { it.content })
            later()
            // Tapping the comment text opens the thread, with comment 6 passed as comment_bean.
            onMain(d) { list().bound("Best manga").findViewById<View>(R.id.txtComment).performClick() }
            val thread = nextStarted()
            assertEquals(MangaCommentDetailActivity::class.java.name, thread.component!!.className)
            assertEquals("6", (thread.getSerializableExtra("comment_bean") as CommentListMainBean).id)
            // btnMore opens the all-comments page.
            onMain(d) { it.findViewById<View>(R.id.btnMore).performClick() }
            val all = nextStarted()
            assertEquals(MangaCommentActivity::class.java.name, all.component!!.className)
            // 如系统那样经 Parcel 传递 extras: 列表页拿到的是漫画数据的副本
            val parcel = Parcel.obtain().apply { all.writeToParcel(this, 0); setDataPosition(0) }
            // Writes the Intent to a Parcel, rewinds with setDataPosition(0) and reads it back, so
            // the list page gets unmarshalled extras. Once it posts and closes, the detail page's
            // total must still rise to 5.
            ActivityScenario.launch<MangaCommentActivity>(Intent.CREATOR.createFromParcel(parcel)).use { s ->
                waitUntil("comments") { act(s).list().adapter?.itemCount == 6 }
                send(s, "From the list")
                // The new comment reaches the server, and the list page's count shows 5.
                waitUntil("posted") { roots(1)[0].get("context").asString == "From the list" }
                waitUntil("list count") { act(s).findViewById<TextView>(R.id.txtCommentCount).text.toString() == "5" }
            }
            // 305: 详情页的评论数随之增加
            waitUntil("detail count") { act(d).findViewById<TextView>(R.id.txtCommentCount).text.toString() == ctx.getString(R.string.commentAll, "5") }
        }
    }
}
