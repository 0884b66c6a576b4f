/*
 * Robolectric tests that drive the account screens against the shared backend: logout, the masked
 * phone with a two-step password change, an expired SMS code, a refused session and a disabled
 * user. Each test starts from freshStart and signs in through the app's cache. It then launches
 * screens with ActivityScenario, clicks on the main thread through onMain, and polls with
 * waitUntil. Asserts cover what the screens show and what the caches and backend hold afterwards.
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
import com.garrero.app.AppTestSupport.backend
import com.garrero.app.AppTestSupport.freshStart
import com.garrero.app.AppTestSupport.latestDialog
import com.garrero.app.AppTestSupport.nextStarted
import com.garrero.app.AppTestSupport.onMain
import com.garrero.app.AppTestSupport.signIn
import com.garrero.app.AppTestSupport.texts
import com.garrero.app.AppTestSupport.waitUntil
import com.garrero.app.dialog.CaptchaDialog
import com.garrero.app.dialog.DefaultDialog
import com.garrero.app.partGeneral.bean.HistoryListBean
import com.garrero.app.partHome.activity.HomeActivity
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.partSetting.activity.SettingActivity
import com.garrero.app.partSetting.activity.UserAccountSafetyActivity
import com.garrero.app.partSetting.activity.UserChangePassActivity
import com.garrero.app.utilData.HistoryUtil
import com.garrero.app.view.ClearBtnEditText
import com.google.android.material.tabs.TabLayout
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
class AccountTest {
    /**
     * The account every test signs in as; its masked form keeps the first three and last four of
     * its eleven digits.
     */
    private val phone = "13800000001"

    @Before
    fun start() {
        freshStart()
        // Empties AppCache.timestampMap, so entries left by an earlier test in the same process do
        // not carry over.
        AppCache.timestampMap.clear()
        // Grants both SMS permissions beforehand, so any screen that checks them finds them held.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS)
    }

    /**
     * Captures the activity once through onActivity, then polls its isFinishing flag. It fails
     * with what after the timeout.
     */
    private fun <A : Activity> waitClosed(s: ActivityScenario<A>, what: String) { var a: A? = null; s.onActivity { a = it }; waitUntil(what) { a!!.isFinishing } }
    /**
     * The first non-blank visible text in the latest toast's view, or null if no toast was shown.
     */
    private fun toast() = texts(ShadowToast.getLatestToast()?.view).firstOrNull()
    /**
     * Returns 0 when neither step reports visible, so a wait for 1 or 2 keeps polling.
     */
    private fun step(a: UserChangePassActivity) = if (a.step1.isVisible) 1 else if (a.step2.isVisible) 2 else 0
    /**
     * A wrong id makes the lookup fail when setText is called.
     */
    private fun type(v: View, id: Int, text: String) = v.findViewById<ClearBtnEditText>(id).setText(text)

    /** Step 1 of the change-password page: a code sent and checked. */
    private fun passStep1(pass: ActivityScenario<UserChangePassActivity>) {
        onMain(pass) { it.step1.requireView().findViewById<View>(R.id.btnCode).performClick() }
        // Requesting a code makes the backend record one for phone; this polls until it exists.
        waitUntil("the SMS code") { backend.smsCode(phone) != null }
        onMain(pass) { type(it.step1.requireView(), R.id.inputCode, backend.smsCode(phone)); it.step1.requireView().findViewById<View>(R.id.btnNext).performClick() }
        // step is read inside onActivity on the main thread and copied out to s.
        waitUntil("step 2") { var s = 0; pass.onActivity { s = step(it) }; s == 2 }
    }

    @Test
    fun logoutFromSettingsClearsSessionAndRevokesToken() {
        // The token is read from the cache that signIn filled, so the end of the test can check
        // that the backend refuses it.
        val token = signIn(phone).let { AppCache.tokenCache.get() }
        // Adds one history entry and saves it, so logout can be checked to clear both the list and
        // the stored value.
        HistoryUtil.getHistoryBean().list!!.add(HistoryListBean(1))
        HistoryUtil.saveHistory()
        ActivityScenario.launch(HomeActivity::class.java).use { home ->
            onMain(home) { it.findViewById<TabLayout>(R.id.tabBottom).getTabAt(3)!!.view.performClick() }
            onMain(home) { assertEquals("Reader", it.findViewById<TextView>(R.id.userName).text.toString()); it.findViewById<View>(R.id.settingMenu).performClick() }
            // Robolectric records started activities instead of running them, so the settings
            // screen is launched from the recorded Intent.
            ActivityScenario.launch<SettingActivity>(nextStarted()).use { setting ->
                onMain(setting) { it.findViewById<View>(R.id.btnLogout).performClick() }
                // latestDialog returns only a dialog that is still showing; the cast fails if
                // logout opened no DefaultDialog.
                val dialog = latestDialog() as DefaultDialog
                onMain(setting) { dialog.dialogView.findViewById<View>(R.id.confirmBtn).performClick() }
                waitClosed(setting, "settings to close")
            }
            onMain(home) { assertEquals(ApplicationProvider.getApplicationContext<Application>().getString(R.string.login), it.findViewById<TextView>(R.id.userName).text.toString()) }
        }
        // Logout empties the user, token and phone caches and removes history in memory and in
        // storage; the old token no longer resolves to a user.
        assertNull(AppCache.userCache.load())
        assertEquals("", AppCache.tokenCache.get())
        assertEquals("", AppCache.phoneCache.get())
        assertTrue(HistoryUtil.getHistoryBean().list!!.isEmpty())
        assertNull(HistoryUtil.mmkv.decodeString("history"))
        assertNull("the old token is refused", backend.tokenUser(token))
    }

    @Test
    fun accountPageShowsMaskedPhoneAndChangesPassword() {
        signIn(phone)
        // Not held in use: the next screens come from Intents it records, and it is closed at the
        // end.
        val setting = ActivityScenario.launch(SettingActivity::class.java)
        onMain(setting) { it.findViewById<View>(R.id.menuAccount).performClick() }
        ActivityScenario.launch<UserAccountSafetyActivity>(nextStarted()).use { account ->
            onMain(account) {
                assertEquals("138****0001", it.findViewById<TextView>(R.id.userPhone).text.toString())
                it.findViewById<View>(R.id.menuPass).performClick()
            }
            ActivityScenario.launch<UserChangePassActivity>(nextStarted()).use { pass ->
                onMain(pass) { assertEquals("138****0001", it.step1.requireView().findViewById<TextView>(R.id.textPhone).text.toString()) }
                // 需要图形验证码时先弹出验证码
                backend.requireCaptcha(phone)
                onMain(pass) { it.step1.requireView().findViewById<View>(R.id.btnCode).performClick() }
                waitUntil("the captcha dialog") { latestDialog() is CaptchaDialog }
                val dialog = latestDialog() as CaptchaDialog
                // The SMS code is only sent after the captcha the backend issued is typed and
                // confirmed.
                onMain(pass) { dialog.dialogView.findViewById<TextView>(R.id.captchaEdit).text = backend.captcha(phone); dialog.dialogView.findViewById<View>(R.id.confirmBtn).performClick() }
                waitUntil("the SMS code") { backend.smsCode(phone) != null }
                // Sending starts a countdown that disables the code button; the wait ends once it
                // is off.
                waitUntil("the countdown") { var on = true; pass.onActivity { on = it.step1.requireView().findViewById<View>(R.id.btnCode).isEnabled }; !on }
                onMain(pass) { type(it.step1.requireView(), R.id.inputCode, backend.smsCode(phone)); it.step1.requireView().findViewById<View>(R.id.btnNext).performClick() }
                waitUntil("step 2") { var s = 0; pass.onActivity { s = step(it) }; s == 2 }
                onMain(pass) {
                    val v = it.step2.requireView()
                    // The passwords differ on purpose, so saving stops with the mismatch toast
                    // checked next.
                    type(v, R.id.inputPass, "newpass99"); type(v, R.id.inputPass2, "newpass98")
                    v.findViewById<View>(R.id.btnSave).performClick()
                }
                assertEquals(ApplicationProvider.getApplicationContext<Application>().getString(R.string.user_activity_pass_diff), toast())
                // Lets 550 ms of real time pass, so the next save tap is not dropped as a repeat
                // click.
                Thread.sleep(550)
                onMain(pass) { type(it.step2.requireView(), R.id.inputPass2, "newpass99"); it.step2.requireView().findViewById<View>(R.id.btnSave).performClick() }
                waitClosed(pass, "the page to close")
            }
        }
        setting.close()
        // The matching pair was saved and the page closed; the backend now holds the new password.
        assertEquals("newpass99", backend.user(phone).password)
    }

    @Test
    fun expiredCodeSendsChangePasswordBackToStep1() {
        signIn(phone)
        ActivityScenario.launch(UserChangePassActivity::class.java).use { pass ->
            passStep1(pass)
            // Expiring the code after step 1 has passed makes the save in step 2 be refused.
            backend.expireSmsCode(phone)
            onMain(pass) {
                val v = it.step2.requireView()
                type(v, R.id.inputPass, "newpass99"); type(v, R.id.inputPass2, "newpass99")
                v.findViewById<View>(R.id.btnSave).performClick()
            }
            // A refused save goes back to step 1 instead of finishing, and the password keeps its
            // seed value.
            waitUntil("step 1") { var s = 0; pass.onActivity { s = step(it) }; s == 1 }
            pass.onActivity { assertFalse(it.isFinishing) }
        }
        assertEquals("123456", backend.user(phone).password)
    }

    @Test
    fun refusedSessionClearsUserAndOpensLogin() {
        signIn(phone)
        // reset drops the session that signIn created, so the cached token is refused on the first
        // request.
        backend.reset()
        ActivityScenario.launch(UserChangePassActivity::class.java).use { pass ->
            onMain(pass) { it.step1.requireView().findViewById<View>(R.id.btnCode).performClick() }
            // A refused session opens LoginActivity, and the user and token caches end up cleared.
            assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        }
        assertNull(AppCache.userCache.load())
        assertEquals("", AppCache.tokenCache.get())
    }

    @Test
    fun disabledUserIsClearedAndScreensCloseButHome() {
        signIn(phone)
        backend.user(phone).disabled = true
        ActivityScenario.launch(HomeActivity::class.java).use { home ->
            ActivityScenario.launch(UserChangePassActivity::class.java).use { pass ->
                onMain(pass) { it.step1.requireView().findViewById<View>(R.id.btnCode).performClick() }
                // The change-password page finishes itself, while home, checked next, stays open.
                waitClosed(pass, "the page to close")
            }
            home.onActivity { assertFalse(it.isFinishing) }
        }
        assertNull(AppCache.userCache.load())
        assertEquals("", AppCache.tokenCache.get())
    }
}
