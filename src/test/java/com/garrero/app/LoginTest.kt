/*
 * Robolectric tests drive the login flow, a set of fragments swapped inside LoginActivity, against
 * the test backend. Phone entry leads to a password page for a known number or a register page for
 * a new one. Password login, SMS-code login with a captcha, registration and password reset then
 * each end with the activity finishing and a cached token that the backend maps back to the phone.
 * The helpers look up whichever fragment sits in fragmentRoot and read views from its layout, so
 * each step first waits for the expected fragment to be resumed.
 */
package com.garrero.app

import android.Manifest
import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.cache.AppCache
import app.cache.LegalUrls
import com.garrero.app.AppTestSupport.backend
import com.garrero.app.AppTestSupport.freshStart
import com.garrero.app.AppTestSupport.latestDialog
import com.garrero.app.AppTestSupport.nextStarted
import com.garrero.app.AppTestSupport.onMain
import com.garrero.app.AppTestSupport.texts
import com.garrero.app.AppTestSupport.waitUntil
import com.garrero.app.dialog.CaptchaDialog
import com.garrero.app.partGeneral.activity.WebActivity
import com.garrero.app.partHome.activity.HomeActivity
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.partLogin.fragment.LoginCodeFragment
import com.garrero.app.partLogin.fragment.LoginFindPassFragment
import com.garrero.app.partLogin.fragment.LoginPassFragment
import com.garrero.app.partLogin.fragment.LoginPhoneFragment
import com.garrero.app.partLogin.fragment.LoginRegisterFragment
import com.garrero.app.view.ClearBtnEditText
import com.google.android.material.tabs.TabLayout
import com.lib.libcommon.event.EventMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Not registered unless a test calls backend.addUser first, so without that call openFor lands
     * on the register page.
     */
    private val phone = "13900000002"

    /**
     * Runs before each test so no test sees another's login state or SMS countdowns.
     */
    @Before
    fun start() {
        freshStart()
        // The SMS countdown end times are keyed by phone and outlive a page switch, so an entry
        // left by an earlier test could keep btnCode disabled.
        AppCache.timestampMap.clear()
        // Grants both SMS permissions on the application's shadow up front, so the code pages find
        // them already granted.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS)
    }

    /** 按钮有 500ms 防重复点击: 再次点击同一按钮前等过这段时间 */
    private fun pause() = Thread.sleep(550)

    /**
     * Throws if fragmentRoot holds no fragment yet. Callers reach it only after the activity has
     * shown its first page.
     */
    private fun page(a: LoginActivity) = a.supportFragmentManager.findFragmentById(R.id.fragmentRoot)!!
    /**
     * Searches the current fragment's view rather than the activity. Several pages reuse ids such
     * as btnLogin, btnCode and inputPass, so an id always resolves to the page being shown.
     */
    private fun <V : View> LoginActivity.v(id: Int): V = page(this).requireView().findViewById(id)
    private fun LoginActivity.type(id: Int, text: String) = v<ClearBtnEditText>(id).setText(text)
    /**
     * Captures the activity instance once. The wait loop then reads isFinishing on that instance
     * without going back through the scenario.
     */
    private fun <A : Activity> waitClosed(s: ActivityScenario<A>, what: String) { var a: A? = null; s.onActivity { a = it }; waitUntil(what) { a!!.isFinishing } }
    /**
     * Text of the most recently shown toast, or null when none has been shown.
     */
    private fun toast() = texts(ShadowToast.getLatestToast()?.view).firstOrNull()

    /** LoginActivity on the page for [phone] (registered: password page, else register page). */
    private fun openFor(phone: String, block: (ActivityScenario<LoginActivity>) -> Unit) =
        ActivityScenario.launch(LoginActivity::class.java).use { login ->
            onMain(login) { it.type(R.id.inputPhone, phone); it.v<View>(R.id.btnLogin).performClick() }
            // Accepts any page other than the phone page, because the same helper serves both
            // registered and new numbers. Callers that care which page it is follow up with
            // waitPage.
            waitUntil("the next login page") { var p: Any? = null; login.onActivity { p = page(it) }; p !is LoginPhoneFragment }
            block(login)
        }

    /**
     * Requires both the right fragment class and isResumed, so the replace transaction has
     * finished and the page's views exist before a test types into them.
     */
    private fun waitPage(login: ActivityScenario<LoginActivity>, what: Class<*>) =
        waitUntil(what.simpleName) { var ok = false; login.onActivity { ok = what.isInstance(page(it)) && page(it).isResumed }; ok }

    @Test
    fun passwordLoginFromMyTabSavesUserAndClosesLogin() {
        // The backend stores the password and the nickname that the home screen shows after login.
        backend.addUser(phone, "password1", "Mia")
        ActivityScenario.launch(HomeActivity::class.java).use { home ->
            onMain(home) { it.findViewById<TabLayout>(R.id.tabBottom).getTabAt(3)!!.view.performClick() }
            onMain(home) { it.findViewById<View>(R.id.userDataRoot).performClick() }
            ActivityScenario.launch<LoginActivity>(nextStarted()).use { login ->
                onMain(login) { it.type(R.id.inputPhone, phone); it.v<View>(R.id.btnLogin).performClick() }
                waitPage(login, LoginPassFragment::class.java)
                // The subtitle shows the number masked as the first 3 digits, 4 stars and the last
                // 4: 13900000002 becomes 139****0002.
                onMain(login) { assertEquals("139****0002", Regex("\\d{3}\\*{4}\\d{4}").find(it.v<TextView>(R.id.txtSub).text)?.value) }
                // 密码错误: 显示服务端的提示, 停留在本页
                onMain(login) { it.type(R.id.inputPass, "password2"); it.v<View>(R.id.btnLogin).performClick() }
                // The toast carries the backend's message for a wrong password.
                waitUntil("the wrong-password message") { toast() == "手机号或密码错误" }
                login.onActivity { assertFalse(it.isFinishing) }
                // Without the pause, the second btnLogin click would fall inside the debounce
                // window and be dropped.
                pause()
                onMain(login) { it.type(R.id.inputPass, "password1"); it.v<View>(R.id.btnLogin).performClick() }
                waitClosed(login, "login to close")
            }
            // The token cached after login must be one the backend issued to this phone.
            assertEquals(phone, backend.tokenUser(AppCache.tokenCache.get()))
            assertEquals(phone, AppCache.phoneCache.get())
            // The cached profile is checked down to the wallet field, which reads "0" for this
            // user.
            assertEquals("0", AppCache.userCache.load()!!.userInfoBO!!.wallet!!.android)
            // The home activity stays open underneath and must show the new user's nickname once
            // login closes.
            onMain(home) { assertEquals("Mia", it.findViewById<TextView>(R.id.userName).text.toString()) }
        }
    }

    /**
     * Also covers the two legal links on the phone page.
     */
    @Test
    fun phoneCheckRoutesRegisteredAndNewPhonesAndOpensLegalPages() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        ActivityScenario.launch(LoginActivity::class.java).use { login ->
            onMain(login) {
                // Ten digits, one short of the eleven-digit numbers used elsewhere, so btnLogin
                // stays disabled.
                it.type(R.id.inputPhone, "1290000000")
                assertFalse("an invalid number sends nothing", it.v<View>(R.id.btnLogin).isEnabled)
                it.v<View>(R.id.btnAgreement).performClick()
            }
            // The agreement link starts WebActivity with the terms URL in the "url" extra.
            assertEquals(LegalUrls.TERMS_URL, nextStarted().also { i -> assertEquals(WebActivity::class.java.name, i.component!!.className) }.getStringExtra("url"))
            onMain(login) { it.v<View>(R.id.btnPrivacy).performClick() }
            assertEquals(LegalUrls.PRIVACY_URL, nextStarted().getStringExtra("url"))
            // An unknown number routes to the register page, whose subtitle shows it masked.
            onMain(login) { it.type(R.id.inputPhone, "13700000009"); it.v<View>(R.id.btnLogin).performClick() }
            waitPage(login, LoginRegisterFragment::class.java)
            onMain(login) { assertTrue(it.v<TextView>(R.id.txtSub).text.contains("137****0009")) }
        }
        // Both legal intents were consumed above, and switching to a login page swaps a fragment
        // rather than starting an activity, so nothing more was started.
        assertNull(shadowOf(app).nextStartedActivity)
        // This number reaches the password page without addUser, so the backend holds it after
        // freshStart.
        openFor("13800000001") { login -> waitPage(login, LoginPassFragment::class.java) }
    }

    @Test
    fun smsLoginAsksForCaptchaThenLogsIn() {
        backend.addUser(phone, "password1", "Mia")
        openFor(phone) { login ->
            onMain(login) { it.v<View>(R.id.btnLoginByCode).performClick() }
            waitPage(login, LoginCodeFragment::class.java)
            // Armed only after the code page is up, so the next code request is answered with a
            // captcha demand instead of an SMS.
            backend.requireCaptcha(phone)
            onMain(login) { it.v<View>(R.id.btnCode).performClick() }
            waitUntil("the captcha dialog") { latestDialog() is CaptchaDialog }
            val dialog = latestDialog() as CaptchaDialog
            // A wrong captcha shows the error toast and sends no SMS code, which the next
            // assertion checks.
            onMain(login) { dialog.dialogView.findViewById<TextView>(R.id.captchaEdit).text = "wrong"; dialog.dialogView.findViewById<View>(R.id.confirmBtn).performClick() }
            waitUntil("the wrong-captcha message") { toast() == "图形验证码错误" }
            assertNull(backend.smsCode(phone))
            pause()
            onMain(login) { it.v<View>(R.id.btnCode).performClick() }
            // Requires a new captcha on the backend as well as the dialog, so the answer typed
            // next matches the current challenge.
            waitUntil("a new captcha") { latestDialog() is CaptchaDialog && backend.captcha(phone) != null }
            onMain(login) { dialog.dialogView.findViewById<TextView>(R.id.captchaEdit).text = backend.captcha(phone); dialog.dialogView.findViewById<View>(R.id.confirmBtn).performClick() }
            waitUntil("the SMS code") { backend.smsCode(phone) != null }
            // 倒计时: 60 秒内不能重发, 按手机号记录
            waitUntil("the countdown") { var t = ""; login.onActivity { t = it.v<TextView>(R.id.btnCode).text.toString() }; t.contains("秒") }
            onMain(login) { assertFalse(it.v<View>(R.id.btnCode).isEnabled) }
            // timestampMap holds the countdown's end time, about 60 s ahead. For example, an entry
            // 59800 ms past now lies in 55000..60000. Time already spent by the UI wait above is
            // why the lower bound is slack.
            assertTrue(AppCache.timestampMap[phone]!! - System.currentTimeMillis() in 55000..60000)
            // 回到密码页再进入验证码页: 倒计时仍在
            onMain(login) { it.v<View>(R.id.btnLoginByPass).performClick() }
            waitPage(login, LoginPassFragment::class.java)
            onMain(login) { it.v<View>(R.id.btnLoginByCode).performClick() }
            waitPage(login, LoginCodeFragment::class.java)
            // The new code page must read the same per-phone entry and start disabled.
            waitUntil("the countdown on the new page") { var ok = false; login.onActivity { ok = !it.v<View>(R.id.btnCode).isEnabled }; ok }
            // Moving the end time to now makes the countdown expire, so btnCode re-enables without
            // waiting out the full minute.
            AppCache.timestampMap[phone] = System.currentTimeMillis()
            waitUntil("the resend button") { var ok = false; login.onActivity { ok = it.v<View>(R.id.btnCode).isEnabled }; ok }
            // Logs in with the code the backend actually sent.
            onMain(login) { it.type(R.id.inputCode, backend.smsCode(phone)); it.v<View>(R.id.btnLogin).performClick() }
            waitClosed(login, "login to close")
        }
        assertEquals(phone, backend.tokenUser(AppCache.tokenCache.get()))
        // The nickname in the cached profile comes from the backend user created above.
        assertEquals("Mia", AppCache.userCache.load()!!.userInfoBO!!.nickName)
    }

    @Test
    fun registerNeedsCodeAndEightCharsThenLogsInWithReferrer() {
        // A referrer and channel pending in AppCache before registering. The backend must record
        // them on the new user, and pendingPhone must be cleared afterwards.
        AppCache.pendingPhone = "1"
        AppCache.pendingCode = "promo"
        openFor(phone) { login ->
            waitPage(login, LoginRegisterFragment::class.java)
            onMain(login) { it.v<View>(R.id.btnCode).performClick() }
            waitUntil("the SMS code") { backend.smsCode(phone) != null }
            onMain(login) {
                it.type(R.id.inputCode, backend.smsCode(phone))
                // Seven characters keep btnComplete disabled, and eight enable it.
                it.type(R.id.inputPass, "seven77")
                assertFalse(it.v<View>(R.id.btnComplete).isEnabled)
                it.type(R.id.inputPass, "eight888")
                assertTrue(it.v<View>(R.id.btnComplete).isEnabled)
                it.v<View>(R.id.btnComplete).performClick()
            }
            waitClosed(login, "login to close")
        }
        val u = backend.user(phone)
        assertEquals("eight888", u.password)
        assertEquals("1", u.parentId)
        assertEquals("promo", u.channel)
        // Registration also sends the device id, which must match what DeviceIdUtil reports.
        assertEquals(app.util2.DeviceIdUtil.getDeviceId(), u.deviceCode)
        assertNull(AppCache.pendingPhone)
        assertEquals(phone, backend.tokenUser(AppCache.tokenCache.get()))
    }

    @Test
    fun failedLoginAfterRegisterFallsBackToPasswordPage() {
        openFor(phone) { login ->
            waitPage(login, LoginRegisterFragment::class.java)
            onMain(login) { it.v<View>(R.id.btnCode).performClick() }
            waitUntil("the SMS code") { backend.smsCode(phone) != null }
            // Registration succeeds, but the backend rejects the next login, so the app drops to
            // the password page for the same number instead of closing.
            backend.refuseLogins(1)
            onMain(login) { it.type(R.id.inputCode, backend.smsCode(phone)); it.type(R.id.inputPass, "eight888"); it.v<View>(R.id.btnComplete).performClick() }
            waitPage(login, LoginPassFragment::class.java)
            onMain(login) { assertTrue(it.v<TextView>(R.id.txtSub).text.contains("139****0002")) }
            // The password chosen at registration works on the fallback page.
            onMain(login) { it.type(R.id.inputPass, "eight888"); it.v<View>(R.id.btnLogin).performClick() }
            waitClosed(login, "login to close")
        }
        assertEquals(phone, backend.tokenUser(AppCache.tokenCache.get()))
    }

    @Test
    fun resetPasswordPageSetsNewPasswordAndReturnsToPasswordPage() {
        backend.addUser(phone, "password1", "Mia")
        openFor(phone) { login ->
            waitPage(login, LoginPassFragment::class.java)
            onMain(login) {
                // The reset page is pushed directly onto the back stack.
                // executePendingTransactions makes it current at once, so the event below and the
                // next lookups see it.
                it.supportFragmentManager.beginTransaction().replace(R.id.fragmentRoot, LoginFindPassFragment()).addToBackStack(null).commit()
                it.supportFragmentManager.executePendingTransactions()
                // Posts event 262 with the phone to the page just shown. The page must hold the
                // phone, because the code request that follows reaches the backend for that
                // number.
                EventMessage.post(EventMessage(262, phone))
            }
            onMain(login) { it.v<View>(R.id.btnCode).performClick() }
            waitUntil("the SMS code") { backend.smsCode(phone) != null }
            onMain(login) { it.type(R.id.inputCode, backend.smsCode(phone)); it.type(R.id.inputPass, "newpass99"); it.v<View>(R.id.btnComplete).performClick() }
            // After a successful reset the activity returns to the password page, and the backend
            // already stores the new password.
            waitPage(login, LoginPassFragment::class.java)
            assertEquals("newpass99", backend.user(phone).password)
            onMain(login) { it.type(R.id.inputPass, "newpass99"); it.v<View>(R.id.btnLogin).performClick() }
            waitClosed(login, "login to close")
        }
        assertEquals(phone, backend.tokenUser(AppCache.tokenCache.get()))
    }
}
