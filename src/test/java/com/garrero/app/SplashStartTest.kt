package com.garrero.app

import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager2.widget.ViewPager2
import app.cache.AppCache
import app.network.converter.GsonConverterFactory
import com.garrero.app.AppTestSupport.backend
import com.garrero.app.AppTestSupport.freshStart
import com.garrero.app.AppTestSupport.latestDialog
import com.garrero.app.AppTestSupport.nextStarted
import com.garrero.app.AppTestSupport.onMain
import com.garrero.app.AppTestSupport.waitUntil
import com.garrero.app.dialog.UpdateDialog
import com.garrero.app.dialog.UserAgreementDialog
import com.garrero.app.partHome.activity.HomeActivity
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.partSplash.activity.SplashActivity
import com.garrero.app.view.PageCoverView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lib.libcommon.network.error.NetErrorType
import com.lib.libcommon.network.error.NetworkErrorException
import com.umeng.commonsdk.UMConfigure
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import app.util2.DeviceIdUtil

@RunWith(RobolectricTestRunner::class)
class SplashStartTest {

    @Test
    fun firstStartAsksForAgreementThenRunsLaunchChecks() {
        freshStart(agreed = false)
        ActivityScenario.launch(SplashActivity::class.java).use { splash ->
            val dialog = latestDialog()
            assertTrue(dialog is UserAgreementDialog)
            // Looking up the device tag before the confirm click shows the splash sends nothing to
            // the backend while consent is pending. The same lookup must be non-null once the
            // click has run.
            assertNull("no request before consent", backend.deviceTag(DeviceIdUtil.getDeviceId()))
            onMain(splash) { dialog!!.findViewById<TextView>(R.id.confirmBtn).performClick() }
            // The second launch below relies on this stored value: with it in the cache, no
            // agreement dialog may appear.
            assertEquals("used", AppCache.firstStartCache.get())
            assertEquals(HomeActivity::class.java.name, nextStarted().component!!.className)
            assertNotNull(backend.deviceTag(DeviceIdUtil.getDeviceId()))
        }
        // Runs in the same process with the same caches as the first launch, so it stands for a
        // repeat start after consent.
        ActivityScenario.launch(SplashActivity::class.java).use {
            assertTrue(latestDialog() !is UserAgreementDialog)
            assertEquals(HomeActivity::class.java.name, nextStarted().component!!.className)
        }
    }

    @Test
    fun launchChecksRenewTokenAndOpenHomeWithFourTabs() {
        freshStart()
        AppCache.tokenCache.save("seed-token")
        ActivityScenario.launch(SplashActivity::class.java).use {
            // Checked after launch returns, so the splash run must already have initialised the
            // analytics SDK.
            assertTrue("analytics initialised", UMConfigure.getInitStatus())
            val home = nextStarted()
            assertEquals(HomeActivity::class.java.name, home.component!!.className)
            assertNotEquals("seed-token", AppCache.tokenCache.get())
            assertEquals("13800000001", backend.tokenUser(AppCache.tokenCache.get()))
            // The captured Home intent is launched by hand, because Robolectric records started
            // activities instead of running them.
            ActivityScenario.launch<HomeActivity>(home).use { scenario ->
                onMain(scenario) { activity ->
                    val tabs = activity.findViewById<TabLayout>(R.id.tabBottom)
                    assertEquals(4, tabs.tabCount)
                    // Home opens on index 1 of its four tabs. Clicking index 3 must move both the
                    // tab strip and the pager.
                    assertEquals(1, tabs.selectedTabPosition)
                    tabs.getTabAt(3)!!.view.performClick()
                }
                // Read in a second main-thread block, only after the block holding the click has
                // returned.
                onMain(scenario) { activity ->
                    assertEquals(3, activity.findViewById<TabLayout>(R.id.tabBottom).selectedTabPosition)
                    assertEquals(3, activity.findViewById<ViewPager2>(R.id.viewPager).currentItem)
                }
            }
        }
    }

    @Test
    fun unknownTokenIsRefusedAndOpensLogin() {
        freshStart()
        AppCache.tokenCache.save("stale-token")
        ActivityScenario.launch(SplashActivity::class.java).use {
            assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
            // A refused token leaves the cache holding the empty string, not the stale value.
            assertEquals("", AppCache.tokenCache.get())
        }
    }

    @Test
    fun forcedUpdateShowsUpdateDialogInsteadOfHome() {
        freshStart()
        backend.setCurrentVersion(2, true, backend.baseUrl() + "app.apk", "fixes")
        ActivityScenario.launch(SplashActivity::class.java).use {
            waitUntil("the update dialog") { latestDialog() is UpdateDialog }
            // No activity may start at all: with a forced update the splash stops at the dialog.
            assertNull(org.robolectric.Shadows.shadowOf(androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity)
        }
    }

    @Test
    fun unreadableAnswerIsReportedAsParseError() {
        val converter = GsonConverterFactory.create(Gson()).responseBodyConverter(JsonObject::class.java, emptyArray(),
            Retrofit.Builder().baseUrl(backend.baseUrl()).build())
        assertEquals(0, (converter.convert("""{"code":0}""".toResponseBody()) as JsonObject).get("code").asInt)
        // Valid JSON followed by extra tokens must fail as a whole document. The failure surfaces
        // as NetworkErrorException tagged ERROR_GSON.
        val error = assertThrows(NetworkErrorException::class.java) { converter.convert("""{"code":0} trailing""".toResponseBody()) }
        assertEquals(NetErrorType.ERROR_GSON, error.errorType)
    }

    @Test
    fun unreachableServerShowsNetErrorCoverAndRetryProceeds() {
        freshStart()
        backend.stop()
        try {
            ActivityScenario.launch(SplashActivity::class.java).use { splash ->
                var cover: PageCoverView? = null
                // The cover is captured once on the main thread and then polled from the test
                // thread.
                splash.onActivity { cover = it.findViewById(R.id.pageCover) }
                waitUntil("the network-error cover") { cover!!.isShown }
                backend.restart()
                // The retry is clicked only after restart, so the repeated request reaches the
                // server and the splash goes on to Home.
                onMain(splash) { cover!!.findViewById<android.view.View>(R.id.btnComplete).performClick() }
                assertEquals(HomeActivity::class.java.name, nextStarted().component!!.className)
                // 先显示过无按钮的遮罩, 网络错误遮罩的刷新按钮仍可点
                InstrumentationRegistry.getInstrumentation().runOnMainSync {
                    cover!!.showEmpty(R.string.empty_message)
                    cover!!.showNetError { }
                    assertTrue(cover!!.findViewById<android.view.View>(R.id.btnComplete).isEnabled)
                }
            }
        } finally {
            // runCatching, because the server normally is already running again after the restart
            // at the retry step.
            runCatching { backend.restart() }
        }
    }
}
