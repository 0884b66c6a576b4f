/*
 * Robolectric tests open the vertical reader at a paid chapter and drive its payment sheet
 * (paidDialog) against the test backend. gated() launches the reader at chapter 103 and waits
 * until the sheet has a view and the chapter's preview is in the pager. pages() counts that
 * chapter's loaded images: 1 while locked, 2 once unlocked. Each test then checks the sheet's
 * button state or the purchase outcome, including closing the sheet, logging in, buying with coins
 * or points, too few coins, and a chapter bought elsewhere. The backend user's coins, points,
 * purchases and streams hold the results, which the tests check after the reader closes.
 */
package com.garrero.app

import android.content.Intent
import android.view.KeyEvent
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import app.cache.AppCache
import com.garrero.app.AppTestSupport.backend
import com.garrero.app.AppTestSupport.freshStart
import com.garrero.app.AppTestSupport.nextStarted
import com.garrero.app.AppTestSupport.onMain
import com.garrero.app.AppTestSupport.signIn
import com.garrero.app.AppTestSupport.waitUntil
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.partManga.activity.MangaReaderVerticalActivity
import com.garrero.app.partManga.adapter.VerticalMangaChapterAdapter
import com.garrero.app.partPayment.activity.recharge.RechargeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 付费章节: Sky Blade 第 3 话 (103) 售价 30, 两页 */
@RunWith(RobolectricTestRunner::class)
class PaidChapterTest {
    private val phone = "13800000001"
    /**
     * Looked up on the backend on every use, so each assertion reads the current record.
     */
    private val user get() = backend.user(phone)

    @Before
    fun setUp() {
        freshStart()
        AppCache.userCache.save(null)
        // Sets the vertical reader's first-use flag before any reader opens.
        AppCache.verticalFirstCache.set("used")
    }

    /**
     * Signs out after each test, so the session does not carry into other tests that share
     * AppCache.
     */
    @After
    fun signOut() = AppCache.userCache.save(null)

    /** The reader at chapter 103, once its payment sheet is up. */
    private fun gated(block: (ActivityScenario<MangaReaderVerticalActivity>, MangaReaderVerticalActivity) -> Unit) {
        ActivityScenario.launch<MangaReaderVerticalActivity>(Intent(ApplicationProvider.getApplicationContext(), MangaReaderVerticalActivity::class.java)
            .putExtra("mangaId", 1).putExtra("chapterId", 103)).use { scenario ->
            var a: MangaReaderVerticalActivity? = null
            scenario.onActivity { a = it }
            // Both conditions are needed: the sheet must exist before its buttons are clicked, and
            // the preview must be counted before pages() is compared.
            waitUntil("the payment sheet") { a!!.paidDialog.view != null && pages(a!!) > 0 }
            block(scenario, a!!)
        }
    }

    private fun pages(a: MangaReaderVerticalActivity) =
        (a.findViewById<ViewPager2>(R.id.viewPager2).adapter as? VerticalMangaChapterAdapter)?.chapters?.filter { it.chapterId == 103 }?.sumOf { it.urls.size } ?: 0

    private fun confirm(scenario: ActivityScenario<MangaReaderVerticalActivity>) = onMain(scenario) { it.paidDialog.confirmView!!.performClick() }

    @Test
    fun paidChapterShowsOnlyItsPreviewAndDismissingTheSheetClosesTheReader() {
        signIn(phone)
        gated { scenario, a ->
            assertEquals(1, pages(a))
            onMain(scenario) { assertEquals(it.getString(R.string.text_unlock_now), it.paidDialog.confirmView!!.text.toString()) }
            // Pressing back on the sheet's dialog closes the reader, and nothing is bought.
            onMain(scenario) { it.paidDialog.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
            waitUntil("the reader to close") { a.isFinishing }
        }
        assertTrue(user.bought.isEmpty())
    }

    @Test
    fun loggedOutTheSheetOpensLogin() {
        gated { scenario, a ->
            assertEquals(1, pages(a))
            // Signed out, the confirm button reads as a login prompt and opens LoginActivity.
            onMain(scenario) { assertEquals(it.getString(R.string.txt_login_first), it.paidDialog.confirmView!!.text.toString()) }
            confirm(scenario)
            assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        }
        assertTrue(user.bought.isEmpty())
    }

    @Test
    fun buyingWithCoinsUnlocksAllPagesAndKeepsTheUserLoggedIn() {
        signIn(phone)
        val token = AppCache.tokenCache.get()
        gated { scenario, a ->
            confirm(scenario)
            // Also waits for the sheet to leave, so the activity is checked after the unlock
            // completes.
            waitUntil("all pages") { pages(a) == 2 && !a.paidDialog.isAdded }
            assertFalse(a.isFinishing)
        }
        assertEquals(listOf(103), user.bought)
        // The default account starts with 100 coins and 50 points. Paying 30 coins leaves 70 and
        // does not touch points.
        assertEquals(70, user.coins); assertEquals(50, user.points)
        // Exactly one coin stream of operType 1 records the 30 paid.
        assertEquals(listOf("30"), user.streams.filter { it.operType == 1 }.map { it.yrMoney })
        assertEquals("70", AppCache.userCache.get()!!.userInfoBO!!.wallet!!.android)
        // The purchase refreshes the cached wallet to 70 but keeps the same token.
        assertEquals(token, AppCache.tokenCache.get())
    }

    @Test
    fun pointsModeBuysWithPointsAndTooFewPointsDisablesTheButton() {
        // 20 points is below the 30 price, so in points mode the button is disabled and shows the
        // insufficient-points text.
        user.points = 20
        signIn(phone)
        gated { scenario, _ ->
            onMain(scenario) { it.paidDialog.toggleView!!.performClick() }
            onMain(scenario) {
                assertFalse(it.paidDialog.confirmView!!.isEnabled)
                assertEquals(it.getString(R.string.text_points_insufficient), it.paidDialog.confirmView!!.text.toString())
            }
        }
        user.points = 50
        signIn(phone)
        gated { scenario, a ->
            onMain(scenario) { it.paidDialog.toggleView!!.performClick() }
            // With 50 points, paying 30 leaves 20, and coins stay at 100.
            confirm(scenario)
            waitUntil("all pages") { pages(a) == 2 }
        }
        assertEquals(20, user.points); assertEquals(100, user.coins)
        assertEquals(listOf("30"), user.pointStreams.filter { it.type == 1 }.map { it.rdMoney })
    }

    @Test
    fun tooFewCoinsOpensRechargeAndBuysNothing() {
        user.coins = 10
        signIn(phone)
        gated { scenario, a ->
            confirm(scenario)
            // With 10 coins against a price of 30, confirm opens recharge. The chapter stays at
            // its one preview page, and the coins are untouched.
            assertEquals(RechargeActivity::class.java.name, nextStarted().component!!.className)
            assertEquals(1, pages(a))
        }
        assertTrue(user.bought.isEmpty()); assertEquals(10, user.coins)
    }

    @Test
    fun chapterAlreadyBoughtElsewhereCountsAsPaid() {
        signIn(phone)
        gated { scenario, a ->
            user.bought.add(103)
            confirm(scenario)
            waitUntil("all pages") { pages(a) == 2 && !a.paidDialog.isAdded }
            assertFalse(a.isFinishing)
        }
        assertEquals(100, user.coins)
    }
}
