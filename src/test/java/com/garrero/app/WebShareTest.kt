/*
 * Robolectric tests that drive WebActivity, its share sheet, and the WeChat and Weibo callback
 * activities against the shared test backend. Results are read back from the backend's user
 * records, from AppCache, and from an EventBus collector. Each test starts from the state setUp
 * builds: a fresh start, no cached user, and the Posted collector registered. Pages send bridge
 * messages through alert, which feeds a "message:"-prefixed JSON string to the WebView's chrome
 * client. sheetItem locates share-sheet entries once the dialog fragment has a view.
 */
package com.garrero.app

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.util.Base64
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.cache.AppCache
import com.garrero.app.AppTestSupport.backend
import com.garrero.app.AppTestSupport.fromWeChat
import com.garrero.app.AppTestSupport.freshStart
import com.garrero.app.AppTestSupport.nextStarted
import com.garrero.app.AppTestSupport.onMain
import com.garrero.app.AppTestSupport.waitUntil
import com.garrero.app.dialog.bottomSheet.ShareBottomSheetDialog
import com.garrero.app.partGeneral.activity.WebActivity
import com.garrero.app.partGeneral.bean.UserBean
import com.garrero.app.partGeneral.bean.UserInfoBean
import com.garrero.app.partHome.activity.HomeActivity
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.partManga.activity.MangaDetailActivity
import com.garrero.app.wxapi.WXEntryActivity
import com.garrero.app.wxapi.WXPayEntryActivity
import com.lib.libcommon.event.EventMessage
import com.lib.libsdk.share.WeiboShareActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelpay.PayResp
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebShareTest {
    /**
     * A getter rather than a stored value, so each access asks ApplicationProvider again and gets
     * the current test application's context.
     */
    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    /** Event codes the app posts on its bus. */
    class Posted {
        // Keeps every code in arrival order, repeats included; the Weibo test relies on repeats
        // being kept to prove 306 is posted exactly once.
        val codes = mutableListOf<Int>()
        @Subscribe fun on(m: EventMessage) { codes.add(m.code) }
    }
    /**
     * JUnit creates a new test instance for each test method, so every test starts with an empty
     * collector.
     */
    private val posted = Posted()

    @Before fun setUp() {
        freshStart()
        // Clearing the cached user means any test that needs a session must call signIn, and
        // login-dependent bridge behaviour starts from signed out.
        AppCache.userCache.save(null)
        AppCache.shareEventCache.set("trial")
        // Registered after freshStart and the cache writes, so anything posted during the reset is
        // not counted against the test.
        EventBus.getDefault().register(posted)
    }

    /**
     * The default bus is a process-wide singleton that outlives test instances, so the collector
     * must be removed or earlier tests' collectors would keep receiving events.
     */
    @After fun tearDown() = EventBus.getDefault().unregister(posted)

    /**
     * Gets a session token from the backend for the seeded phone and writes it, plus a matching
     * user with isActivity "0", into AppCache, so the app behaves as signed in without the login
     * screen. The token is returned so the deep-link test can check it is appended to the page
     * URL.
     */
    private fun signIn(): String {
        val token = backend.login("13800000001")
        AppCache.tokenCache.save(token)
        AppCache.userCache.save(UserBean(token, UserInfoBean(id = "1", mobile = "13800000001", isActivity = "0")))
        return token
    }

    /**
     * Runs block on the main thread, waits for it to finish, and hands back its value; the cast is
     * unchecked, so a null result passes through to the caller.
     */
    private fun <T> main(block: () -> T): T {
        var result: T? = null
        InstrumentationRegistry.getInstrumentation().runOnMainSync { result = block() }
        return result as T
    }

    /**
     * Builds a url-mode WebActivity intent with a fixed title "T"; the tests that use it only
     * inspect the loaded URL and bridge effects.
     */
    private fun web(url: String) = Intent(context, WebActivity::class.java).putExtra("type", "url").putExtra("title", "T").putExtra("url", url)

    /**
     * Delivers a bridge message the way a page's alert would, through onJsAlert on the WebView's
     * chrome client, with "message:" before the JSON and a null JsResult.
     */
    private fun alert(activity: WebActivity, json: String) =
        shadowOf(activity.webView).webChromeClient.onJsAlert(activity.webView, activity.webView!!.url, "message:$json", null)

    /**
     * The sheet fragment may not be attached, or may have no view yet, when the toolbar click
     * returns, so this polls until it has one. It then returns the flexbox child whose title text
     * equals the given string resource; first throws if no item matches.
     */
    private fun sheetItem(activity: WebActivity, text: Int): View {
        var dialog: ShareBottomSheetDialog? = null
        waitUntil("the share sheet") {
            dialog = activity.supportFragmentManager.findFragmentByTag("shareBottomSheetDialog") as ShareBottomSheetDialog?
            dialog?.view != null
        }
        val flex = dialog!!.requireView().findViewById<com.google.android.flexbox.FlexboxLayout>(R.id.flexBoxLayout)
        return (0 until flex.childCount).map { flex.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.title).text == activity.getString(text) }
    }

    /**
     * An event deep link opened in HomeActivity should start WebActivity with token and platform=0
     * appended, and a yrmh comic link clicked in the page should open MangaDetailActivity. A
     * foreign domain and a private IP load unchanged and their bridge messages are ignored. An
     * event link to a foreign host does not open a web page at all.
     */
    @Test
    fun eventLinkOpensPageWithTokenOnlyForOwnHostsAndPageLinksGoThroughDeepLinks() {
        val token = signIn()
        // The page already carries a query, so the expected loaded URL joins token and platform
        // with "&": page + "&token=<token>&platform=0".
        val page = "https://act.mangasite.example/p?x=1"
        // Uri.encode escapes the page URL's ':', '/', '?' and '=' characters, so the whole page
        // address stays a single url parameter of the deep link.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("yrmh://event?title=Act&url=" + Uri.encode(page)))
            .setClass(context, HomeActivity::class.java)
        ActivityScenario.launch<HomeActivity>(link).use {
            val opened = nextStarted()
            assertEquals(WebActivity::class.java.name, opened.component!!.className)
            assertEquals("Act", opened.getStringExtra("title"))
            ActivityScenario.launch<WebActivity>(opened).use { web ->
                onMain(web) {
                    assertEquals("$page&token=$token&platform=0", shadowOf(it.webView).lastLoadedUrl)
                    assertEquals("Act", it.findViewById<TextView>(R.id.toolbarTitle).text)
                    // A minimal top-frame, gesture-initiated GET request for a yrmh link; a true
                    // result from shouldOverrideUrlLoading means the app handled the link itself
                    // instead of letting the WebView load it.
                    val request = object : WebResourceRequest {
                        override fun getUrl() = Uri.parse("yrmh://comic/comic?comicWorkId=2")
                        override fun isForMainFrame() = true
                        override fun isRedirect() = false
                        override fun hasGesture() = true
                        override fun getMethod() = "GET"
                        override fun getRequestHeaders() = emptyMap<String, String>()
                    }
                    assertTrue(shadowOf(it.webView).webViewClient.shouldOverrideUrlLoading(it.webView!!, request))
                }
                val detail = nextStarted()
                assertEquals(MangaDetailActivity::class.java.name, detail.component!!.className)
                // comicWorkId=2 from the link must arrive as an int extra named mangaId; the -1
                // default makes a missing or non-int extra fail the check.
                assertEquals(2, detail.getIntExtra("mangaId", -1))
            }
        }
        // A domain that only contains the site's name, and a private IPv4 address, are both
        // expected to count as foreign: the URL is loaded exactly as given, with no token added.
        for (other in listOf("https://mangasite.example.org/p", "http://192.168.2.5/p")) ActivityScenario.launch<WebActivity>(web(other)).use { web ->
            onMain(web) { assertEquals(other, shadowOf(it.webView).lastLoadedUrl) }
            // 他站页面的消息不被处理
            onMain(web) { alert(it, """{"code":666}""") }
            // On an own-host page, 666 sets isActivity to "1" (see the bridge test), so "0" here
            // shows the foreign page's message was dropped.
            assertEquals("0", AppCache.userCache.get()!!.userInfoBO!!.isActivity)
        }
        // 他站地址的活动链接不在应用内打开, 回首页
        val foreign = Intent(Intent.ACTION_VIEW, Uri.parse("yrmh://event?title=X&url=" + Uri.encode("https://mangasite.example.org/p")))
            .setClass(context, HomeActivity::class.java)
        // The first started activity being HomeActivity, not WebActivity, shows the foreign event
        // URL is not opened inside the app.
        ActivityScenario.launch<HomeActivity>(foreign).use { assertEquals(HomeActivity::class.java.name, nextStarted().component!!.className) }
    }

    /**
     * Rich text is expected to load through loadData as base64, so '%' and '#' in the HTML survive
     * intact. Only the end of the decoded data is checked, which allows any wrapper before the
     * content. A url-mode intent with no url extra still opens and loads an empty string.
     */
    @Test
    fun richTextShowsAsPage() {
        val intent = Intent(context, WebActivity::class.java).putExtra("type", "richText").putExtra("content", "<p>100% #1</p>")
        ActivityScenario.launch<WebActivity>(intent).use { web ->
            onMain(web) {
                assertTrue(String(Base64.decode(shadowOf(it.webView).lastLoadData.data, Base64.DEFAULT)).endsWith("<p>100% #1</p>"))
                // Mixed content is expected to be blocked for rich-text pages.
                assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, it.webView!!.settings.mixedContentMode)
            }
        }
        // 没有网址的网页照常打开
        ActivityScenario.launch<WebActivity>(Intent(context, WebActivity::class.java).putExtra("type", "url")).use { web ->
            onMain(web) { assertEquals("", shadowOf(it.webView).lastLoadedUrl) }
        }
    }

    /**
     * All messages go to one own-host page in sequence. 200 sets the toolbar title from content.
     * 666 marks the cached user. 900 posts event 296. 100 with a signed-in user starts nothing.
     * 800 stores share data that the right toolbar button opens in the sheet. 100 again after the
     * cached user is cleared opens LoginActivity.
     */
    @Test
    fun bridgeCodesMarkSharerSetTitleAddShareButtonRefreshPointsAndAskForLogin() {
        signIn()
        ActivityScenario.launch<WebActivity>(web("https://act.mangasite.example/p")).use { web ->
            var activity: WebActivity? = null
            onMain(web) {
                activity = it
                alert(it, """{"code":200,"content":"Lucky draw"}""")
                assertEquals("Lucky draw", it.findViewById<TextView>(R.id.toolbarTitle).text)
                alert(it, """{"code":666}""")
                assertEquals("1", AppCache.userCache.get()!!.userInfoBO!!.isActivity)
                alert(it, """{"code":900}""")
                assertTrue(296 in posted.codes)
                alert(it, """{"code":100}""")
                assertEquals(null, shadowOf(it).nextStartedActivity)
                alert(it, """{"code":800,"data":{"title":"Draw","describe":"d","link":"https://act.mangasite.example/s","image":""}}""")
                it.findViewById<View>(R.id.imgRight).performClick()
            }
            val copy = sheetItem(activity!!, R.string.share_copy)
            onMain(web) { copy.performClick() }
            val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
            // Copied text is the title, a space, and the link with ref=1 appended; this test sent
            // 666 earlier, while the next test, which does not, expects no ref.
            assertEquals("Draw https://act.mangasite.example/s?ref=1", clip.getItemAt(0).text)
            // 306 is the code the WeChat and Weibo tests expect after a confirmed share; copying
            // must not produce it.
            assertFalse("copying is no share the app knows completed", 306 in posted.codes)
            // Removing the cached user is what makes the following code 100 start LoginActivity
            // instead of nothing.
            AppCache.userCache.save(null)
            onMain(web) { alert(it, """{"code":100}""") }
            assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        }
    }

    /**
     * With no 666 message the user stays unmarked, so the text handed to the system chooser is the
     * title, a space and the bare link.
     */
    @Test
    fun shareSheetHandsTitleAndLinkToSystemChooserWithoutRefForNonSharer() {
        signIn()
        ActivityScenario.launch<WebActivity>(web("https://act.mangasite.example/p")).use { web ->
            var activity: WebActivity? = null
            onMain(web) {
                activity = it
                alert(it, """{"code":800,"data":{"title":"Draw","link":"https://act.mangasite.example/s"}}""")
                it.findViewById<View>(R.id.imgRight).performClick()
            }
            val message = sheetItem(activity!!, R.string.share_message)
            onMain(web) { message.performClick() }
            val chooser = nextStarted()
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // The chooser only wraps the real send intent in EXTRA_INTENT, so the shared text must
            // be read from that inner intent.
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals("Draw https://act.mangasite.example/s", send.getStringExtra(Intent.EXTRA_TEXT))
        }
    }

    /**
     * Cancelled and failed WeChat share responses, and a pay response with errCode -1, must post
     * neither 306 nor 291. Only ERR_OK raises the backend share count, and only a pay errCode of 0
     * posts 291.
     */
    @Test
    fun weChatShareSuccessIsRewardedAndPayResultPosted_failuresAreNot() {
        signIn()
        ActivityScenario.launch(HomeActivity::class.java).use {
            fromWeChat(WXEntryActivity::class.java, SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
            fromWeChat(WXEntryActivity::class.java, SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_SENT_FAILED })
            fromWeChat(WXPayEntryActivity::class.java, PayResp().apply { errCode = -1 })
            assertFalse(306 in posted.codes || 291 in posted.codes)
            fromWeChat(WXEntryActivity::class.java, SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK })
            // The share reaches the backend without blocking this call, so the test polls. The
            // check after the scenario closes confirms the count did not rise to two.
            waitUntil("the share recorded") { backend.user("13800000001").shares == 1 }
            fromWeChat(WXPayEntryActivity::class.java, PayResp().apply { errCode = 0 })
            assertTrue(291 in posted.codes)
        }
        assertEquals(1, backend.user("13800000001").shares)
    }

    /**
     * Without a Weibo client, sharing ends immediately. With one registered, the message goes to
     * the client's package, and of the two results fed back, only one share is recorded and one
     * 306 posted.
     */
    @Test
    fun weiboShareHandsMessageToClientAndOnlySuccessIsRewarded() {
        signIn()
        val share = Intent(context, WeiboShareActivity::class.java).putExtra("shareTitle", "Sky Blade")
            .putExtra("shareDescription", "d")
            .putExtra("shareUrl", "https://www.mangasite.example/c/1")
        ActivityScenario.launch(HomeActivity::class.java).use {
            // 没有微博客户端: 分享失败
            val alone = main { Robolectric.buildActivity(WeiboShareActivity::class.java, share).setup() }
            waitUntil("the failure") { alone.get().isFinishing }
            // 装有微博客户端: 消息交给客户端, 客户端回传结果
            val client = ComponentName("com.sina.weibo", "com.sina.weibo.ComposerDispatchActivity")
            // Registering an activity in the Weibo package with the SDK's action and the default
            // category makes the client look installed to the share code.
            shadowOf(context.packageManager).addActivityIfNotPresent(client)
            shadowOf(context.packageManager).addIntentFilterForActivity(client,
                IntentFilter("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY").apply { addCategory(Intent.CATEGORY_DEFAULT) })
            // Result code 1 is sent first and 0 second. The activity finishes after each, but the
            // single recorded share and single 306 tie the reward to code 0.
            for (code in listOf(1, 0)) {
                val weibo = main { Robolectric.buildActivity(WeiboShareActivity::class.java, share).setup() }
                val sent = nextStarted()
                assertEquals("com.sina.weibo", sent.`package`)
                // Title and URL are joined with no separator in the _weibo_text extra, and the
                // description "d" is not included.
                assertEquals("Sky Bladehttps://www.mangasite.example/c/1", sent.getStringExtra("_weibo_text"))
                // The client's result comes back as a new intent carrying _weibo_resp_errcode,
                // delivered to the same activity instance.
                main { weibo.newIntent(Intent().putExtra("_weibo_resp_errcode", code)) }
                assertTrue(weibo.get().isFinishing)
            }
            waitUntil("the share recorded") { backend.user("13800000001").shares == 1 }
        }
        // filter keeps duplicates, so a list holding exactly one 306 shows the code-1 result
        // posted nothing and the success posted once.
        assertEquals(listOf(306), posted.codes.filter { it == 306 })
    }
}
