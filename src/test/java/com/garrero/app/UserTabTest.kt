package com.garrero.app

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.viewpager.widget.ViewPager
import androidx.test.core.app.ApplicationProvider
import app.cache.AppCache
import app.cache.LegalUrls
import backend.BackendServer
import com.bilibili.boxing_impl.ui.BoxingActivity
import com.garrero.app.AppTestSupport.backend
import com.garrero.app.AppTestSupport.freshStart
import com.garrero.app.AppTestSupport.latestDialog
import com.garrero.app.AppTestSupport.nextStarted
import com.garrero.app.AppTestSupport.onMain
import com.garrero.app.AppTestSupport.waitUntil
import com.garrero.app.dialog.NotifyDialog
import com.garrero.app.dialog.UpdateDialog
import com.garrero.app.partGeneral.activity.GalleryActivity
import com.garrero.app.partGeneral.activity.WebActivity
import com.garrero.app.partGeneral.bean.UserBean
import com.garrero.app.partHome.activity.HomeActivity
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.partSetting.activity.AboutUsActivity
import com.garrero.app.partSetting.activity.SettingActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.URL

/** 我的、设置、资料的测试辅助: 经后端替身登录 (如应用的登录所留), 从首页打开我的 tab, 权限应答, 图片选择器 */
internal object UserArea {
    /**
     * Application context from the test runner. The cache test uses it to reach cacheDir.
     */
    val app: Context get() = ApplicationProvider.getApplicationContext()

    /** 干净启动, 未登录 */
    fun start() {
        // Saving null after freshStart makes the signed-out state explicit, whatever the user
        // cache held before.
        freshStart()
        AppCache.userCache.save(null)
    }

    /** 登录后的缓存: token, 手机号, 用户 (登录接口返回的 UserBean) */
    fun signIn(phone: String = "13800000001"): BackendServer.User {
        AppTestSupport.signIn(phone)
        return backend.user(phone)
    }

    /** 启动首页并切到我的 tab */
    fun myTab(block: (ActivityScenario<HomeActivity>) -> Unit) = ActivityScenario.launch(HomeActivity::class.java).use { home ->
        onMain(home) { it.findViewById<TabLayout>(R.id.tabBottom).getTabAt(3)!!.view.performClick() }
        // An empty second main-thread pass after the tab click, before the caller's block sees the
        // page.
        onMain(home) { }
        block(home)
    }

    /** 点击 [id] 后启动的 [cls] 页面 (跳过其间启动的其它页面) */
    fun <A : Activity> click(scenario: ActivityScenario<A>, id: Int, cls: Class<*>): Intent {
        // Clicks on the main thread, then scans started intents until one targets cls.
        onMain(scenario) { it.findViewById<View>(id).performClick() }
        return startedOf(cls)
    }

    fun startedOf(cls: Class<*>): Intent {
        // Intents for other classes are taken off the queue and dropped, so a later startedOf or
        // nextStarted will not see them. The first match is returned.
        while (true) nextStarted().let { if (it.component?.className == cls.name) return it }
    }

    /** 等过防重复点击的间隔 */
    fun pause(ms: Long = 700) {
        // Measured on wall-clock time. waitUntil returns only once the deadline has passed, so the
        // pause lasts at least ms, 700 by default.
        val end = System.currentTimeMillis() + ms
        waitUntil("a pause") { System.currentTimeMillis() > end }
    }

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** 如系统那样应答页面发出的权限请求 (拒绝时系统仍会再问) */
    fun answerPermissions(activity: Activity, grant: Boolean) {
        // The most recent permission request the activity recorded through requestPermissions. Its
        // names and request code are reused for the answer.
        val req = shadowOf(activity).lastRequestedPermission
        // Granting makes the app hold the permissions, so later checks pass. Denying only sets the
        // rationale flag on each name and leaves it unheld.
        if (grant) shadowOf(activity.application).grantPermissions(*req.requestedPermissions)
        else req.requestedPermissions.forEach { shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        // Carries the same extras the framework uses to deliver a permission result, one code per
        // requested name. For example, two names denied give PERMISSION_DENIED twice.
        val answer = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, req.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                IntArray(req.requestedPermissions.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
        // dispatchRequestPermissionsResult is not public on Activity, so it is reached by
        // reflection. The page's own result handling then runs with the original request code.
        ReflectionHelpers.callInstanceMethod<Any?>(Activity::class.java, activity, "dispatchRequestPermissionsResult",
            ReflectionHelpers.ClassParameter.from(Int::class.java, req.requestCode), ReflectionHelpers.ClassParameter.from(Intent::class.java, answer))
    }

    /** 设备图库 (Pictures) 里放一张图 */
    fun putPicture(name: String = "photo.png"): File {
        // mkdirs creates the public Pictures folder in Robolectric's file system if it is not
        // there yet.
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        return File(dir, name).apply { writeBytes(URL(backend.baseUrl() + "img/$name").readBytes()) }
    }

    /** 运行页面打开的图片选择器 (替身), 把它的结果交回页面; 返回结果码 */
    fun runPicker(activity: Activity): Int {
        // The activity's next for-result start. The assertion fails the test unless it targets
        // BoxingActivity.
        val req = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BoxingActivity::class.java.name, req.intent.component!!.className)
        // The picker is only created, not resumed. The result read below is whatever it has set by
        // the end of onCreate.
        val picker = Robolectric.buildActivity(BoxingActivity::class.java, req.intent).create().get()
        // Delivers the picker's code and data back to the page against the original request
        // intent, as the system would on return.
        shadowOf(activity).receiveResult(req.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        return shadowOf(picker).resultCode
    }
}

@RunWith(RobolectricTestRunner::class)
class UserTabTest {

    @Test
    fun signedInCardIsRefreshedFromServerAndShowsMenus() {
        UserArea.start()
        val user = UserArea.signIn()
        // Changed after signIn, so the cached user no longer matches the server. The card must
        // show values from the refreshed record.
        user.coins = 230
        user.nickName = null
        UserArea.myTab { home ->
            val activity = home.activity()
            waitUntil("the card refreshed from user/info") { UserArea.text(activity, R.id.userName) == "用户1" }
            onMain(home) {
                assertEquals("ID：1", UserArea.text(it, R.id.userId))
                val wallet = it.findViewById<View>(R.id.walletMenu)
                assertEquals("余额：230", wallet.findViewById<TextView>(R.id.extraText).text.toString())
                listOf(R.id.walletMenu, R.id.paidMangaMenu, R.id.feedbackMenu).forEach { id -> assertEquals(View.VISIBLE, it.findViewById<View>(id).visibility) }
            }
            // The refresh must also write back to the user cache, which stores the wallet amount
            // as the string "230".
            assertEquals("230", AppCache.userCache.get()!!.userInfoBO!!.wallet!!.android)
        }
    }

    @Test
    fun loggedOutCardOpensLoginAndHidesMenus() {
        UserArea.start()
        UserArea.myTab { home ->
            onMain(home) {
                assertEquals(it.getString(R.string.login), UserArea.text(it, R.id.userName))
                // Signed out, all three account-only menus must be GONE, not merely INVISIBLE.
                listOf(R.id.walletMenu, R.id.paidMangaMenu, R.id.feedbackMenu).forEach { id -> assertEquals(View.GONE, it.findViewById<View>(id).visibility) }
            }
            // The intent is discarded: startedOf only has to find a LoginActivity start.
            UserArea.click(home, R.id.userIcon, LoginActivity::class.java)
        }
    }

    @Test
    fun avatarOpensFullScreen() {
        UserArea.start()
        // Set before signIn, so the record that signIn caches already carries the avatar.
        backend.user("13800000001").avatarUrl = backend.baseUrl() + "img/face.png"
        UserArea.signIn()
        UserArea.myTab { home ->
            val gallery = UserArea.click(home, R.id.userIcon, GalleryActivity::class.java)
            assertEquals(listOf(backend.baseUrl() + "img/face.png"), gallery.getSerializableExtra("MEDIA_BEANS"))
            // The extra is read with a default of true, so false here can only come from the extra
            // the page put in.
            assertFalse(gallery.getBooleanExtra("IS_PATH", true))
            // Launching and closing the single-image gallery only checks that it starts with this
            // intent.
            ActivityScenario.launch<GalleryActivity>(gallery).use { }
            // 多张图时页码随翻页变化
            val two = arrayListOf(backend.baseUrl() + "img/face.png", backend.baseUrl() + "img/face2.png")
            ActivityScenario.launch<GalleryActivity>(Intent(gallery).putExtra("MEDIA_BEANS", two)).use { g ->
                onMain(g) { assertEquals("1/2", it.findViewById<TextView>(R.id.pageNum).text.toString()) }
                onMain(g) { it.findViewById<ViewPager>(R.id.viewPager).currentItem = 1 }
                onMain(g) { assertEquals("2/2", it.findViewById<TextView>(R.id.pageNum).text.toString()) }
            }
        }
    }

    @Test
    fun contributionOpensSubmissionPage() {
        UserArea.start()
        UserArea.myTab { home ->
            val web = UserArea.click(home, R.id.contributionMenu, WebActivity::class.java)
            assertEquals(LegalUrls.SUBMIT_ARTICLES_URL, web.getStringExtra("url"))
        }
    }

    @Test
    fun cacheSizeShownKeptWhenStorageRefusedAndClearedWhenAllowed() {
        UserArea.start()
        // 3 shl 20 is 3 × 1,048,576 bytes, or 3 MiB, so the size label must reach at least 3.0
        // before the test goes on.
        val junk = File(UserArea.app.cacheDir, "junk.bin").apply { writeBytes(ByteArray(3 shl 20)) }
        UserArea.myTab { home ->
            ActivityScenario.launch<SettingActivity>(UserArea.click(home, R.id.settingMenu, SettingActivity::class.java)).use { setting ->
                val activity = setting.activity()
                // Strips the M suffix. A label that does not parse gives -1.0, which keeps
                // waitUntil polling.
                fun size() = UserArea.text(activity, R.id.cacheSize).removeSuffix("M").toDoubleOrNull() ?: -1.0
                waitUntil("the cache size") { size() >= 3.0 }
                onMain(setting) { it.findViewById<View>(R.id.menuCache).performClick() }
                // After a denial the cache file must still exist and a NotifyDialog must be on
                // screen.
                onMain(setting) { UserArea.answerPermissions(it, grant = false) }
                assertTrue(latestDialog() is NotifyDialog)
                assertTrue(junk.exists())
                // 允许后清除缓存并显示新的大小
                UserArea.pause()
                onMain(setting) { it.findViewById<View>(R.id.menuCache).performClick() }
                onMain(setting) { UserArea.answerPermissions(it, grant = true) }
                // Any value from 0 to 1 M is accepted after clearing, since other files may still
                // sit in the cache.
                waitUntil("the new cache size") { size() in 0.0..1.0 }
                assertFalse(junk.exists())
            }
        }
    }

    @Test
    fun checkForUpdatesSaysUpToDateOrOffersNewVersion() {
        UserArea.start()
        UserArea.myTab { home ->
            val intent = UserArea.click(home, R.id.settingMenu, SettingActivity::class.java)
            ActivityScenario.launch<SettingActivity>(intent).use { setting ->
                val activity = setting.activity()
                onMain(setting) { it.findViewById<View>(R.id.menuUpdate).performClick() }
                waitUntil("up to date") { UserArea.text(activity, R.id.versionStat) == activity.getString(R.string.old_version) }
                assertFalse(latestDialog() is UpdateDialog)
            }
            // Version 2 without the forced flag. The settings page must offer it in a dialog and
            // change its status text.
            backend.setCurrentVersion(2, false, backend.baseUrl() + "app.apk", "new pages")
            ActivityScenario.launch<SettingActivity>(intent).use { setting ->
                onMain(setting) { it.findViewById<View>(R.id.menuUpdate).performClick() }
                waitUntil("the update dialog") { latestDialog() is UpdateDialog }
                onMain(setting) { assertEquals(it.getString(R.string.versionHasNewNote), UserArea.text(it, R.id.versionStat)) }
            }
        }
    }

    @Test
    fun aboutUsShowsContactsCopiesAndOpensLinks() {
        UserArea.start()
        UserArea.myTab { home ->
            ActivityScenario.launch<AboutUsActivity>(UserArea.click(home, R.id.aboutMenu, AboutUsActivity::class.java)).use { about ->
                val activity = about.activity()
                // The test waits for the contact text, which the page fills in from the server
                // after opening.
                waitUntil("the contacts") { UserArea.text(activity, R.id.txtContact) == "service@garrero.example" }
                onMain(about) {
                    assertEquals("GarreroManga", UserArea.text(it, R.id.txtWechat))
                    it.findViewById<View>(R.id.menuWeChat).performClick()
                    // The clipboard must hold exactly the text shown in txtWechat once its row is
                    // tapped.
                    val clip = it.getSystemService(ClipboardManager::class.java).primaryClip!!
                    assertEquals("GarreroManga", clip.getItemAt(0).text.toString())
                    it.findViewById<View>(R.id.menuContact).performClick()
                }
                // The contact row starts an ACTION_SENDTO intent whose mailto: URI is built from
                // the contact text shown.
                val mail = nextStarted()
                assertEquals(Intent.ACTION_SENDTO, mail.action)
                assertEquals("mailto:service@garrero.example", mail.dataString)
                // btnPrivacy opens WebActivity with the privacy URL from LegalUrls.
                assertEquals(LegalUrls.PRIVACY_URL, UserArea.click(about, R.id.btnPrivacy, WebActivity::class.java).getStringExtra("url"))
            }
        }
    }
}

/** 页面实例 (在主线程取) */
internal fun <A : Activity> ActivityScenario<A>.activity(): A {
    // onActivity runs its block on the main thread and returns only after it finishes, so a is set
    // before the !!.
    var a: A? = null
    onActivity { a = it }
    return a!!
}
