/*
 * Robolectric tests for what the home screens do around start-up: the trial offer dialog, the
 * update notice, back-press exit, deep links, and AnotherHomeActivity's tabs. setUp resets app
 * state and clears the cached user, update data, update-notify time and share-event value before
 * each test, so every test starts logged out with no dialog history. Tests seed AppCache directly
 * (signIn, shareEventCache, updateNotifyCache) to choose which dialogs should appear. They then
 * read the dialog on screen with latestDialog, toasts through ShadowToast and started activities
 * through nextStarted.
 */
package com.garrero.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.cache.AppCache
import com.garrero.app.AppTestSupport.backend
import com.garrero.app.AppTestSupport.freshStart
import com.garrero.app.AppTestSupport.latestDialog
import com.garrero.app.AppTestSupport.nextStarted
import com.garrero.app.AppTestSupport.onMain
import com.garrero.app.AppTestSupport.waitUntil
import com.garrero.app.dialog.EventTrialDialog
import com.garrero.app.dialog.UpdateDialog
import com.garrero.app.partGeneral.bean.UserBean
import com.garrero.app.partGeneral.bean.UserInfoBean
import com.garrero.app.partHome.activity.AnotherHomeActivity
import com.garrero.app.partHome.activity.HomeActivity
import com.garrero.app.partHome.fragment.BookshelfFragment
import com.garrero.app.partHome.fragment.DailyFragment
import com.garrero.app.partHome.fragment.DiscoverFragment
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.partManga.activity.MangaDetailActivity
import com.garrero.app.partSplash.activity.SplashActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    /**
     * A getter, so the application context is fetched on each use.
     */
    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    @Before fun setUp() {
        freshStart()
        AppCache.userCache.save(null)
        AppCache.updateCache.save(null)
        AppCache.updateNotifyCache.set("")
        AppCache.shareEventCache.set("")
    }

    /**
     * Logs in at the backend, then stores the token and a matching cached user whose isSevenFree
     * is trial, 0 by default.
     */
    private fun signIn(trial: Int = 0) {
        val token = backend.login("13800000001")
        AppCache.tokenCache.save(token)
        AppCache.userCache.save(UserBean(token, UserInfoBean(id = "1", mobile = "13800000001", isSevenFree = trial)))
    }

    /**
     * Runs block synchronously on the main thread and hands back its result. The unchecked cast
     * lets T itself be nullable.
     */
    private fun <T> main(block: () -> T): T {
        var result: T? = null
        InstrumentationRegistry.getInstrumentation().runOnMainSync { result = block() }
        return result as T
    }

    /** Closes the dialog showing now, as its close button does. */
    private fun close() = main { latestDialog()!!.dismiss() }

    /**
     * Reads txtMessage from the latest toast's custom view. It is null when no toast was shown or
     * the toast lacks that view.
     */
    private fun toastText() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.txtMessage)?.text?.toString()

    /**
     * A logged-out user gets the trial dialog, and join sends them to login. The next launch shows
     * no dialog, so the offer appears once even though nothing was claimed.
     */
    @Test
    fun trialDialogShowsOnceForLoggedOutUserAndJoinOpensLogin() {
        ActivityScenario.launch(HomeActivity::class.java).use { home ->
            val dialog = latestDialog()
            assertTrue(dialog is EventTrialDialog)
            onMain(home) { dialog!!.findViewById<View>(R.id.btnJoin).performClick() }
            assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
            close()
        }
        ActivityScenario.launch(HomeActivity::class.java).use { assertNull(latestDialog()) }
    }

    @Test
    fun joinClaimsTheTrialOnceForLoggedInUser() {
        signIn()
        ActivityScenario.launch(HomeActivity::class.java).use { home ->
            val dialog = latestDialog()
            assertTrue(dialog is EventTrialDialog)
            // The dialog closes only after the claim succeeds. Both the backend record and the
            // cached user must then show the trial as taken, with a start time.
            onMain(home) { dialog!!.findViewById<View>(R.id.btnJoin).performClick() }
            waitUntil("the trial granted") { !dialog!!.isShowing }
            val user = backend.user("13800000001")
            assertEquals(1, user.isSevenFree)
            assertTrue(user.freeBeginTimeMills > 0)
            val cached = AppCache.userCache.get()!!.userInfoBO!!
            assertEquals(1, cached.isSevenFree)
            assertNotNull(cached.freeBeginTimeMills)
        }
        ActivityScenario.launch(HomeActivity::class.java).use { assertNull(latestDialog()) }
        // 限免漫画的详情页显示限时免费的剩余时间
        ActivityScenario.launch<MangaDetailActivity>(Intent(context, MangaDetailActivity::class.java).putExtra("mangaId", 2)).use { d ->
            var trial: TextView? = null
            // onActivity runs on every poll, so the view is fetched again until the countdown is
            // shown.
            waitUntil("the trial countdown") { d.onActivity { trial = it.findViewById(R.id.txtTrailTime) }; trial!!.isShown }
            assertEquals(context.getString(R.string.sharer_free_desc2, context.getString(R.string.sharer_free_duration_day1)), trial!!.text.toString())
        }
        // 缓存过期的用户再领一次: 服务端只发一次
        val begin = backend.user("13800000001").freeBeginTimeMills
        // Clearing the cached flag makes home offer the trial again. The backend still refuses: a
        // failed toast appears and the dialog stays open.
        AppCache.userCache.get()!!.userInfoBO!!.isSevenFree = 0
        ActivityScenario.launch(HomeActivity::class.java).use { home ->
            val dialog = latestDialog()!!
            onMain(home) { dialog.findViewById<View>(R.id.btnJoin).performClick() }
            waitUntil("the refusal") { toastText() == context.getString(R.string.failed) }
            assertTrue(dialog.isShowing)
        }
        assertEquals(begin, backend.user("13800000001").freeBeginTimeMills)
    }

    @Test
    fun updateNoticeShowsAtMostOnceADayThenChainsToTrial() {
        backend.setCurrentVersion(2, false, backend.baseUrl() + "app.apk", "fixes")
        ActivityScenario.launch(SplashActivity::class.java).use {
            ActivityScenario.launch<HomeActivity>(nextStarted()).use {
                assertTrue(latestDialog() is UpdateDialog)
                close()
                waitUntil("the trial dialog next") { latestDialog() is EventTrialDialog }
                close()
            }
        }
        // The same day, a relaunch shows neither dialog.
        ActivityScenario.launch(HomeActivity::class.java).use { assertNull(latestDialog()) }
        // A notify time 2 × 86400000 ms, or 48 hours, in the past is outside the once-a-day
        // window, so the notice shows again.
        AppCache.updateNotifyCache.set((System.currentTimeMillis() - 2 * 86400000L).toString())
        ActivityScenario.launch(HomeActivity::class.java).use { assertTrue(latestDialog() is UpdateDialog) }
    }

    @Test
    fun backReturnsToDiscoverThenTwiceWithinThreeSecondsExits() {
        // The share-event value is set before launch, unlike in the trial-dialog tests, which
        // leave it empty.
        AppCache.shareEventCache.set("trial")
        ActivityScenario.launch(HomeActivity::class.java).use { home ->
            var activity: HomeActivity? = null
            onMain(home) {
                activity = it
                it.findViewById<TabLayout>(R.id.tabBottom).getTabAt(3)!!.select()
                // Back from tab 3 goes to tab 1 instead of leaving. A second back only shows the
                // tip toast and does not finish the activity.
                it.onBackPressed()
                assertEquals(1, it.findViewById<TabLayout>(R.id.tabBottom).selectedTabPosition)
                it.onBackPressed()
                assertEquals(context.getString(R.string.home_press_back_tip), toastText())
                assertFalse(it.isFinishing)
            }
            // The third back comes right after the second, so within three seconds. It runs inside
            // exitStatus, so the exit call is caught instead of ending the test JVM, and its
            // status must be 0.
            val exited = exitStatus { home.onActivity { it.onBackPressed() } }
            assertEquals(0, exited)
            assertTrue(activity!!.isFinishing)
        }
    }

    /** Runs [block] and returns the status it exits the process with (the exit itself is stopped), or null. */
    @Suppress("DEPRECATION")
    private fun exitStatus(block: () -> Unit): Int? {
        class Exit(val status: Int) : SecurityException()
        val before = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission?) {}
            override fun checkExit(status: Int) = throw Exit(status)
        })
        try {
            block()
        } catch (e: Throwable) {
            // The exit may arrive wrapped by the scenario or the looper, so the cause chain is
            // searched. Any other throwable is rethrown unchanged.
            generateSequence(e) { it.cause }.filterIsInstance<Exit>().firstOrNull()?.let { return it.status }
            throw e
        } finally {
            System.setSecurityManager(before)
        }
        // Reached only when block finished without trying to exit.
        return null
    }

    @Test
    fun deepLinksOpenDetailAndPageAndKeepRefAndChannel() {
        AppCache.shareEventCache.set("trial")
        // buildActivity is used here so newIntent can deliver the links to a running HomeActivity.
        val home = main { Robolectric.buildActivity(HomeActivity::class.java).setup() }
        // A comic link must open detail for its comicWorkId and keep its ref and channel in
        // AppCache.
        main { home.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("yrmh://comic/comic?comicWorkId=3&ref=13900000009&channel=wx"))) }
        val detail = nextStarted()
        assertEquals(MangaDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(3, detail.getIntExtra("mangaId", -1))
        assertEquals("13900000009", AppCache.pendingPhone)
        assertEquals("wx", AppCache.pendingCode)
        // An invite link must start HomeActivity and replace the stored ref and channel.
        main { home.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("yrmh://invite?ref=13900000010&channel=weibo"))) }
        assertEquals(HomeActivity::class.java.name, nextStarted().component!!.className)
        assertEquals("13900000010", AppCache.pendingPhone)
        assertEquals("weibo", AppCache.pendingCode)
        // A built controller is not closed like a scenario, so the lifecycle is ended by hand.
        main { home.pause().stop().destroy() }
    }

    @Test
    fun anotherHomeOpensAndSwitchesTabs() {
        ActivityScenario.launch(AnotherHomeActivity::class.java).use { scenario ->
            // 被其他页面盖住再回来
            scenario.moveToState(Lifecycle.State.STARTED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            // Each assertion runs in a later onMain call than the tab select that causes it.
            onMain(scenario) {
                assertTrue(fragment<DailyFragment>(it).isVisible)
                assertEquals(4, it.findViewById<TabLayout>(R.id.tabBottom).tabCount)
                it.findViewById<TabLayout>(R.id.tabBottom).getTabAt(1)!!.select()
            }
            onMain(scenario) {
                assertTrue(fragment<DiscoverFragment>(it).isVisible)
                it.findViewById<TabLayout>(R.id.tabBottom).getTabAt(2)!!.select()
            }
            onMain(scenario) {
                assertTrue(fragment<BookshelfFragment>(it).isVisible)
                assertFalse(fragment<DailyFragment>(it).isVisible)
                it.onBackPressed()
            }
            onMain(scenario) { assertTrue(fragment<DailyFragment>(it).isVisible) }
        }
    }

    /**
     * Unlike the waiting helper in the discover tests, this returns at once and throws
     * NoSuchElementException when no fragment of type F is attached.
     */
    private inline fun <reified F> fragment(activity: FragmentActivity): androidx.fragment.app.Fragment =
        activity.supportFragmentManager.fragments.first { it is F }
}
