package com.garrero.app

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.cache.AppCache
import backend.BackendServer
import com.garrero.app.partGeneral.bean.UserBean
import com.garrero.app.partGeneral.bean.UserInfoBean
import com.garrero.app.partGeneral.bean.WalletBalance
import com.lib.libcommon.bean.AppServerBean
import com.lib.libcommon.config.ShareData
import com.tencent.mm.opensdk.channel.a.b as WeChatCheckSum
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The backend stand-in shared by all tests of a class loader, and the app pointed at it through its own test-server setting. */
object AppTestSupport {
    /**
     * Fetched on first use, then shared by every test in this class loader.
     */
    val backend: BackendServer by lazy { BackendServer.shared() }

    /** A clean start: the stand-in back to its seed, the app's server setting at it, no user; [agreed]: the agreement accepted. */
    fun freshStart(agreed: Boolean = true) {
        backend.reset()
        // Points the app's test-server setting at the local backend's port.
        ShareData.SERVER_TEST.save(AppServerBean("127.0.0.1", backend.port(), "", "backend", false))
        // "used" marks the agreement as accepted, and an empty string as not.
        AppCache.firstStartCache.set(if (agreed) "used" else "")
        AppCache.tokenCache.save("")
        // Clears the user held in memory so the previous test's user is not returned.
        AppCache.userCache.cached = null
    }

    /** Runs the main looper (clock included) until [done] holds. */
    fun waitUntil(what: String, timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Each round moves the main looper's clock 100 ms so delayed posts and timers run. The
            // sleep gives other threads time.
            InstrumentationRegistry.getInstrumentation().runOnMainSync { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
            // done runs on the main thread so it can read views safely.
            if (InstrumentationRegistry.getInstrumentation().let { var r = false; it.runOnMainSync { r = done() }; r }) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** The next activity the app started, as an Intent, once it has started one. */
    fun nextStarted(): Intent {
        var intent: Intent? = null
        // Robolectric removes each started intent from its queue when read, so successive calls
        // return successive starts.
        waitUntil("an activity to start") { intent = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity; intent != null }
        return intent!!
    }

    fun <A : Activity> onMain(scenario: ActivityScenario<A>, block: (A) -> Unit) {
        scenario.onActivity(block)
        // Work posted by block runs before this returns.
        InstrumentationRegistry.getInstrumentation().waitForIdleSync()
    }

    /**
     * A dismissed dialog gives null.
     */
    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The texts of the visible views under [view], in order. */
    fun texts(view: View?): List<String> = when {
        view == null || view.visibility != View.VISIBLE -> emptyList()
        // Blank texts are dropped.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Signs [phone] in as the app's own login leaves it: a new session at the stand-in, its token, the phone and the user in the app's cache. */
    fun signIn(phone: String = "13800000001"): String {
        val u = backend.user(phone)
        // Built from the backend user so the cache matches what the server returns.
        val info = UserInfoBean(u.id, u.id, u.avatarUrl, u.phone, u.nickName, "1", u.isActivity.toString(),
            WalletBalance(u.coins.toString(), "0", u.points.toString()), u.freeBeginTimeMills, u.isSevenFree)
        val token = backend.login(phone)
        AppCache.phoneCache.save(phone)
        AppCache.tokenCache.save(token)
        AppCache.userCache.save(UserBean(token, info))
        return token
    }

    fun signOut() = AppCache.userCache.save(null)

    /** Delivers a WeChat answer to the app's callback activity the way WeChat does (the SDK's own channel). */
    fun fromWeChat(target: Class<out Activity>, resp: BaseResp) {
        val content = "weixin://sendresp?appid=wx_app_id"
        val sdkVersion = 638067200
        // The extras follow the SDK's message format. The checksum comes from the SDK's own
        // routine over the same content, version and package.
        val delivered = Intent().setClassName(ApplicationProvider.getApplicationContext<android.app.Application>(), target.name).putExtras(Bundle().also { resp.toBundle(it) })
            .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdkVersion)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WeChatCheckSum.a(content, sdkVersion, "com.tencent.mm"))
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        // The app handles the answer while launching, so the activity is closed straight away.
        ActivityScenario.launch<Activity>(delivered).close()
    }
}
