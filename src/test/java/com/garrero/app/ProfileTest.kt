/*
 * Robolectric tests for the signed-in user's profile screens: avatar change, nickname change and
 * feedback with a picture. Each test starts the app and signs in through UserArea, then opens the
 * next page from the Intent that UserArea.click returns. Tests check both what the screens show
 * and what reached the shared test backend. To make the upload-token request fail, a test stops
 * that backend and restarts it in a finally block, so the tests that follow still find it running.
 * The avatar and feedback paths share pickWhileServerDown, because their pickers fail the same
 * way.
 */
package com.garrero.app

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import com.garrero.app.AppTestSupport.backend
import com.garrero.app.AppTestSupport.onMain
import com.garrero.app.AppTestSupport.waitUntil
import com.garrero.app.partGeneral.activity.GalleryActivity
import com.garrero.app.partGeneral.bean.PicTokenReqBean
import com.garrero.app.partSetting.api.SettingApiService
import com.garrero.app.partSetting.activity.FeedbackActivity
import com.garrero.app.partSetting.activity.UserChangeNickNameActivity
import com.garrero.app.partSetting.activity.UserInfoActivity
import com.garrero.app.view.AddPictureView
import com.garrero.app.view.ClearBtnEditText
import com.garrero.app.view.CountEditText
import com.lib.libsdk.QiNiuUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /** 选图后上传凭证请求失败 (服务器不可达): 提示错误, 不留下压缩的临时文件 */
    private fun <A : Activity> pickWhileServerDown(scenario: ActivityScenario<A>) {
        // Stopping the backend before the picker returns makes the upload-token request fail. The
        // restart sits in finally, so a failed assertion cannot leave the server down for later
        // tests.
        backend.stop()
        try {
            // Clears earlier toasts, so the toast waited for below can only come from this pick.
            ShadowToast.reset()
            // The picker must report RESULT_OK, meaning a picture really was chosen. The error
            // therefore comes from the token request and not from an empty pick.
            onMain(scenario) { assertEquals(Activity.RESULT_OK, UserArea.runPicker(it)) }
            // The error arrives asynchronously, so the test polls for a toast instead of asserting
            // at once.
            waitUntil("the error shown") { ShadowToast.getLatestToast() != null }
        } finally {
            backend.restart()
        }
        // list() returns null when the "compressor" directory does not exist, and orEmpty turns
        // that into an empty list. So the check passes whether the directory is missing or empty.
        assertEquals(emptyList<String>(), File(UserArea.app.cacheDir, "compressor").list().orEmpty().toList())
    }

    @Test
    fun pickerWithoutImageChangesNothing() {
        // No picture is put in place for this test, so the picker has nothing to return.
        UserArea.start()
        val user = UserArea.signIn()
        UserArea.myTab { home ->
            ActivityScenario.launch<UserInfoActivity>(UserArea.click(home, R.id.userDataRoot, UserInfoActivity::class.java)).use { info ->
                onMain(info) { it.findViewById<View>(R.id.menuAvatar).performClick() }
                // Permissions are granted, so the cancel below comes from the picker and not from
                // a refused permission.
                onMain(info) { UserArea.answerPermissions(it, grant = true) }
                // With no image available, the picker ends with RESULT_CANCELED.
                onMain(info) { assertEquals(Activity.RESULT_CANCELED, UserArea.runPicker(it)) }
                // An empty block passed to onMain, so the avatar is checked only after one more
                // round on the scenario's thread.
                onMain(info) { }
            }
        }
        // A cancelled pick must not set any avatar on the backend user.
        assertNull(user.avatarUrl)
    }

    @Test
    fun avatarPickedUploadedAndShownOnMyTab() {
        UserArea.start()
        val user = UserArea.signIn()
        // Supplies the image the picker will return.
        UserArea.putPicture("face.png")
        UserArea.myTab { home ->
            ActivityScenario.launch<UserInfoActivity>(UserArea.click(home, R.id.userDataRoot, UserInfoActivity::class.java)).use { info ->
                onMain(info) { it.findViewById<View>(R.id.menuAvatar).performClick() }
                onMain(info) { UserArea.answerPermissions(it, grant = true) }
                onMain(info) { assertEquals(Activity.RESULT_OK, UserArea.runPicker(it)) }
                // Compression and upload run in the background, so this waits up to 60000 for the
                // saved URL.
                waitUntil("the avatar saved", 60000) { user.avatarUrl != null }
            }
            // 上传的文件经 domain/fileKey 取回: 压缩后的 JPEG
            val served = URL(user.avatarUrl).readBytes()
            // 0xFF 0xD8 is the JPEG start-of-image marker. It proves the stored file is the
            // compressed JPEG and not the original PNG.
            assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), served.take(2))
            // Pauses before tapping the home icon, so the home tab has time to take up the saved
            // avatar.
            UserArea.pause()
            val gallery = UserArea.click(home, R.id.userIcon, GalleryActivity::class.java)
            // Tapping the icon must open the gallery with exactly one entry, the uploaded avatar
            // URL.
            assertEquals(listOf(user.avatarUrl), gallery.getSerializableExtra("MEDIA_BEANS"))
        }
    }

    @Test
    fun avatarTokenFailureLeavesNoCompressedCopy() {
        UserArea.start()
        UserArea.signIn()
        UserArea.putPicture("face.png")
        UserArea.myTab { home ->
            ActivityScenario.launch<UserInfoActivity>(UserArea.click(home, R.id.userDataRoot, UserInfoActivity::class.java)).use { info ->
                onMain(info) { it.findViewById<View>(R.id.menuAvatar).performClick() }
                onMain(info) { UserArea.answerPermissions(it, grant = true) }
                // Permissions are already granted here, so the shared helper only has to pick and
                // check the failure.
                pickWhileServerDown(info)
            }
        }
    }

    @Test
    fun uploadCancelledByItsPageCallsNothingBack() {
        UserArea.start()
        UserArea.signIn()
        val picture = UserArea.putPicture("late.png")
        // Requests a token directly from the API, bypassing every screen. Both the body and its
        // data are required to be non-null.
        val token = SettingApiService.api().getPicToken(PicTokenReqBean(picture).toRequestBody()).execute().body()!!.data!!
        val calls = mutableListOf<String>()
        // 上传开始后页面即销毁: 其后才到的上传结果不再回调
        InstrumentationRegistry.getInstrumentation().runOnMainSync {
            // The lambdas are upload progress, success and failure. onDestroy runs in the same
            // main-thread block right after upload, so the page is gone before any result can
            // arrive.
            QiNiuUtils().apply { upload(picture, token.fileKey, token.token!!, { _, _ -> }, { _, _, _ -> calls += "success" }) { _, _ -> calls += "failure" } }.onDestroy()
        }
        // Gives the upload 3000 to finish, so a late callback would have had time to fire.
        UserArea.pause(3000)
        // Neither success nor failure may be recorded after onDestroy.
        assertEquals(emptyList<String>(), calls)
    }

    @Test
    fun nicknameNeedsTwoCharactersAndShowsOnMyTab() {
        UserArea.start()
        val user = UserArea.signIn()
        UserArea.myTab { home ->
            ActivityScenario.launch<UserInfoActivity>(UserArea.click(home, R.id.userDataRoot, UserInfoActivity::class.java)).use { info ->
                val nick = UserArea.click(info, R.id.menuNickName, UserChangeNickNameActivity::class.java)
                ActivityScenario.launch<UserChangeNickNameActivity>(nick).use { change ->
                    val activity = change.activity()
                    onMain(change) {
                        val input = it.findViewById<ClearBtnEditText>(R.id.inputName)
                        // "Reader" is the signed-in test user's starting nickname, prefilled in
                        // the input.
                        assertEquals("Reader", input.text)
                        input.setText("N")
                        // One character is below the two-character minimum, so the complete button
                        // stays disabled.
                        assertFalse(it.findViewById<Button>(R.id.btnComplete).isEnabled)
                        input.setText("Neo")
                        it.findViewById<Button>(R.id.btnComplete).performClick()
                    }
                    // The page finishes only after the save, so finishing is the signal to wait
                    // for.
                    waitUntil("the nickname saved") { activity.isFinishing }
                }
                // The backend user must hold the new name.
                assertEquals("Neo", user.nickName)
                // The info page must show the new name once the change page is gone.
                onMain(info) { assertEquals("Neo", UserArea.text(it, R.id.userName)) }
            }
            // The home tab must update too, without being relaunched.
            onMain(home) { assertEquals("Neo", UserArea.text(it, R.id.userName)) }
        }
    }

    @Test
    fun feedbackSendsEachFieldWithPictureAndFailsWhenRefused() {
        UserArea.start()
        UserArea.signIn()
        UserArea.putPicture("bug.png")
        UserArea.myTab { home ->
            ActivityScenario.launch<FeedbackActivity>(UserArea.click(home, R.id.feedbackMenu, FeedbackActivity::class.java)).use { feedback ->
                val activity = feedback.activity()
                val pictures = activity.findViewById<ViewGroup>(R.id.addPicView)
                // The first child of addPicView is the slot whose image opens the picker.
                onMain(feedback) { pictures.getChildAt(0).findViewById<View>(R.id.image).performClick() }
                onMain(feedback) { UserArea.answerPermissions(it, grant = true) }
                onMain(feedback) { assertEquals(Activity.RESULT_OK, UserArea.runPicker(it)) }
                // The URL list fills only after the upload finishes, so this waits up to 90000.
                waitUntil("the picture uploaded", 90000) { activity.findViewById<AddPictureView>(R.id.addPicView).urlList.isNotEmpty() }
                val picUrl = activity.findViewById<AddPictureView>(R.id.addPicView).urlList[0].url!!
                // Tapping the uploaded picture must open the gallery with that one URL.
                assertEquals(listOf(picUrl), UserArea.click(feedback, R.id.image, GalleryActivity::class.java).getSerializableExtra("MEDIA_BEANS"))
                onMain(feedback) {
                    it.findViewById<View>(R.id.textRight).performClick()
                    it.findViewById<CountEditText>(R.id.countEditText).editText.setText("short")
                    // "short" is below the length the form requires, so submit stays disabled.
                    assertFalse(it.findViewById<Button>(R.id.btnSubmit).isEnabled)
                    it.findViewById<CountEditText>(R.id.countEditText).editText.setText("Page 3 stays blank")
                    it.findViewById<ClearBtnEditText>(R.id.inputContact).setText("qq 12345")
                }
                // 服务器不可达: 不算成功, 页面保留
                backend.stop()
                try {
                    ShadowToast.reset()
                    onMain(feedback) { it.findViewById<Button>(R.id.btnSubmit).performClick() }
                    waitUntil("the error shown") { ShadowToast.getLatestToast() != null }
                    // A failed submit must keep the page open, so the user can retry.
                    assertFalse(activity.isFinishing)
                } finally {
                    backend.restart()
                }
                // Pauses after the restart, before submitting again.
                UserArea.pause()
                onMain(feedback) { it.findViewById<Button>(R.id.btnSubmit).performClick() }
                waitUntil("the feedback accepted") { activity.isFinishing }
                // single() requires exactly one stored feedback, so the refused attempt left
                // nothing behind.
                val sent = backend.feedbacks().single()
                assertEquals("Page 3 stays blank", sent["content"])
                assertEquals("qq 12345", sent["contactDetails"])
                // The picture travels as its uploaded URL, not as a file.
                assertEquals(picUrl, sent["imgUrl"])
                assertEquals(1, sent["type"])
            }
        }
    }

    @Test
    fun feedbackPictureTokenFailureLeavesNoCompressedCopy() {
        UserArea.start()
        UserArea.signIn()
        UserArea.putPicture("bug.png")
        UserArea.myTab { home ->
            ActivityScenario.launch<FeedbackActivity>(UserArea.click(home, R.id.feedbackMenu, FeedbackActivity::class.java)).use { feedback ->
                onMain(feedback) { it.findViewById<ViewGroup>(R.id.addPicView).getChildAt(0).findViewById<View>(R.id.image).performClick() }
                onMain(feedback) { UserArea.answerPermissions(it, grant = true) }
                // Same token-failure check as the avatar test, reached through the feedback
                // picture slot.
                pickWhileServerDown(feedback)
            }
        }
    }
}
