/*
 * Shows either a web page or an HTML fragment passed in the launching intent inside a WebView, and
 * links that page to the app. initView builds the WebView and its clients, and initData relies on
 * the webView it sets before loading either a token-tagged URL or base64-encoded rich text.
 * appendToken adds the cached login token and platform=0 to links and reloads, but only for URLs
 * that isOwnPage matches. Pages talk back through JavaScript alerts prefixed "message:", which
 * handleJsMessage parses into a WebPageBean and turns into cache updates, a login screen, title
 * changes or a share button.
 */
package com.garrero.app.partGeneral.activity

import android.content.Intent
import android.os.Build
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.lib.framework.utils.ScreenUtils
import com.lib.libcommon.base.BaseActivity
import com.lib.libcommon.event.EventMessage
import com.lib.libcommon.util.ToolBarUtil
import com.lib.libsdk.share.ShareObject
import app.track.TrackAdapter
import com.umeng.analytics.MobclickAgent
import com.garrero.app.R
import app.cache.AppCache
import com.garrero.app.dialog.bottomSheet.ShareBottomSheetDialog
import app.util2.Navigator
import com.garrero.app.partGeneral.bean.WebPageBean
import com.garrero.app.partGeneral.helper.WebViewHelper
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.util.FormActivityUtil

import org.greenrobot.eventbus.Subscribe

import java.util.regex.Pattern

class WebActivity : BaseActivity() {
    /**
     * Set from the helper in initView and null before that, so every use goes through a safe call.
     */
    var webView: WebView? = null

    private var webViewHelper: WebViewHelper? = null
    /**
     * Becomes true once progress reaches 100 for the current load, and is reset to false before
     * each new load so the progress bar shows again.
     */
    private var pageLoaded: Boolean = false
    /**
     * Runs the delayed hiding of the progress bar; its pending callbacks are dropped in onDestroy.
     */
    val handler: Handler = Handler()
    /**
     * Put before rich text so images are no wider than the screen; for example, a 1080 px wide
     * screen gives img{max-width:1080px}.
     */
    private val imgStyle: String by lazy {
        "<style>img{max-width:${ScreenUtils.getScreenWidth()}px}</style>"
    }
    /**
     * Built on first use; message code 800 fills its shareObject before the toolbar button can
     * show it.
     */
    private val shareBottomSheetDialog: ShareBottomSheetDialog by lazy {
        ShareBottomSheetDialog()
    }

    /**
     * 网页跳转类型 content richText ,url
     */
    private val type by lazy {
        // Only "richText" loads the content extra; "url", any other value and a missing value all
        // load the url extra.
        intent.getStringExtra("type")
    }
    private val title by lazy {
        intent.getStringExtra("title")
    }
    private val content by lazy {
        intent.getStringExtra("content")
    }
    private val url by lazy {
        intent.getStringExtra("url")
    }
    override fun initData() {
        when(type){
            "url" -> {
                // A null url comes back from appendToken as "", so an empty address is loaded
                // instead of failing.
                webView?.loadUrl(appendToken(url) ?: "")
            }
            "richText" -> {
                // The HTML is base64-encoded without padding and loaded with the "base64"
                // encoding, so characters such as '#' or '%' in the content are not read as URL
                // syntax.
                webView?.loadData(Base64.encodeToString((imgStyle + (content ?: "")).toByteArray(), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64")
            }
            else -> {
                webView?.loadUrl(appendToken(url) ?: "")
            }
        }
    }

    override fun getLayoutId(): Int = 2131492916

    override fun shouldShowToolbar(): Boolean = true

    val toolBarUtil: ToolBarUtil by lazy {
        ToolBarUtil(this@WebActivity)
    }

    override fun initView() {
        toolBarUtil.setTitle(title)

        webViewHelper = WebViewHelper(this, findViewById(R.id.webRoot))
        webView = webViewHelper?.webView
        webView?.overScrollMode = WebView.OVER_SCROLL_NEVER
        webView?.webViewClient = object : WebViewClient() {
            // After each page finishes, calls the page's shareData() function; its result is only
            // logged, and when webView is null the callback runs with null.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                val callback: (String?) -> Unit = {
                    Log.d("sharebackData", it.toString())
                }
                webView?.evaluateJavascript("javascript:shareData()", callback) ?: callback(null)
            }

            // Handles every navigation and always returns true, so the WebView never follows a
            // link by itself: http(s) links are reloaded through appendToken and reset pageLoaded,
            // links starting with "yrmh" go to Navigator, and all other links are dropped.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                if (url.startsWith("http")) {
                    val tokenUrl = appendToken(url)
                    if (tokenUrl != null) {
                        view.loadUrl(tokenUrl)
                        pageLoaded = false
                    }
                } else if (url.startsWith("yrmh")) {
                    Navigator.handleDeepLink(this@WebActivity, request.url)
                }
                return true
            }
        }
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                // When handleJsMessage returns false, the WebView handles the alert in its usual
                // way.
                return handleJsMessage(this@WebActivity, url, message, result)
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // At 100 the flag is set, and the bar is hidden and reset to 0 after 500 ms, so
                // later progress events of the same load leave it alone.
                if (!pageLoaded) {
                    findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
                    // setProgress with animation needs API 24; older versions set the value
                    // directly.
                    if (Build.VERSION.SDK_INT >= 24) {
                        findViewById<ProgressBar>(R.id.loading).setProgress(newProgress, true)
                    } else {
                        findViewById<ProgressBar>(R.id.loading).progress = newProgress
                    }
                    if (newProgress >= 100) {
                        pageLoaded = true
                        handler.postDelayed({
                            findViewById<ProgressBar>(R.id.loading)?.run {
                                visibility = View.GONE
                                findViewById<ProgressBar>(R.id.loading).progress = 0
                            }
                        }, 500)
                    }
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                return super.onConsoleMessage(consoleMessage)
            }
        }

        // The toolbar arrow goes through onBackPressed so the page can intercept it as well.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        FormActivityUtil.setup(this)
        val eventWebString = "eventWeb(context: Context, $type: String, $title: String, $url: String)"
        // The text with type, title and url is only logged when TrackAdapter.isDebug is set.
        if(TrackAdapter.isDebug) Log.e("TrackAdapter", eventWebString)
        // With a null url the event is reported with an empty type and no url key; otherwise type
        // is "url", even for rich text.
        val eventMap = if(url == null) mapOf("title" to title, "type" to "") else mapOf("title" to title, "type" to "url", "url" to url)
        MobclickAgent.onEventObject(this,"event_web", eventMap)
    }

    /**
     * Event bus subscriber: code 256 reloads the current page with a freshly appended token and
     * shows progress again, and all other codes are ignored.
     */
    @Subscribe
    fun onEvent(m : EventMessage) {
        when(m.code){
            256 -> {
                webView?.run {
                    pageLoaded = false
                    // Inside run, this.url is the URL the WebView currently shows, not the
                    // intent's url extra.
                    loadUrl(appendToken(this.url))
                }
            }
            else -> {}
        }
    }

    /**
     * [onBackPressed]返回拦截处理,toolbar上的返回按钮也是
     */
    override fun onBackPressed() {
        // Asks the page's returnPage() first. Any result other than "true" leads to going back in
        // history if possible and otherwise to finishing, and with no webView the same fallback
        // runs without asking the page.
        webView?.evaluateJavascript("javascript:returnPage()") {
            if (it != "true") {
                if (webView != null && webView!!.canGoBack()) {
                    webView?.goBack()
                } else {
                    finish()
                }
            }
        } ?: run {
            if (webView != null && webView!!.canGoBack()) {
                webView?.goBack()
            } else {
                finish()
            }
        }
    }

    /**
     * Only changes non-empty own-page URLs, and null becomes "". With token abc, ".../p" becomes
     * ".../p?token=abc&platform=0" and ".../p?id=1" becomes ".../p?id=1&token=abc&platform=0". An
     * existing token=old value is replaced with the cached token, and an empty token adds only
     * platform=0.
     */
    fun appendToken(url:String?): String{
        val token = AppCache.tokenCache.load()
        val result = StringBuilder(url ?: "")
        if(!url.isNullOrEmpty() && isOwnPage(url)){
            if(url.contains("?")){
                if(!url.contains("token=")){
                    if(token.isNotEmpty()) result.append("&token=$token")
                }else{
                    result.clear()
                    result.append(Regex("token=[^&]+").replace(url, "token=$token"))
                }
                // The check is on the input url, so an existing platform=0 is not added twice.
                if(!url.contains("platform=0")){
                    result.append("&platform=0")
                }
            }else{
                result.append(if(token.isNotEmpty()) "?token=$token&platform=0" else "?platform=0")
            }
        }
        return result.toString()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the pending progress-bar hide so it cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
        // pauseTimers affects all WebViews in the process; onResume resumes them.
        webView?.pauseTimers()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
        webView?.resumeTimers()
        webView?.findFocus()
    }

    companion object{
        /**
         * Matches http or https URLs whose host is one label, containing no dot, slash or @, in
         * front of the site's domain, followed by nothing or by a port, path, query or fragment.
         */
        private val patternTXYN = Pattern.compile("^http[s]?://[^./?#@\\\\]*\\.mangasite\\.example(?:[:/?#].*)?$")
        /**
         * Matches local addresses 192.168.1.x, where the last part has one to three digits.
         */
        private val patternLocal = Pattern.compile("^http[s]?://192\\.168\\.1\\.\\d{1,3}(?:[:/?#].*)?$")

        /** 本站页面: 打开时带上 token, 其页面消息才被处理 */
        fun isOwnPage(url: String?) = url != null && (patternTXYN.matcher(url).matches() || patternLocal.matcher(url).matches())

        /**
         * Handles only messages that start with "message:" from own pages. The prefix is removed
         * and the rest is parsed as WebPageBean JSON, and bad JSON gives null, which matches no
         * code. A handled alert is cancelled and true is returned so no dialog appears; otherwise
         * false is returned.
         */
        private fun handleJsMessage(
            activity: WebActivity,
            url: String?,
            message: String?,
            result: JsResult?
        ): Boolean {
            if (message != null && message.startsWith("message:") && isOwnPage(url)) {
                val jsonStr = message.replaceFirst("message:", "")
                val type = object : TypeToken<WebPageBean?>() {}.type
                val pageBean = try { Gson().fromJson<WebPageBean?>(jsonStr, type) } catch (e: JsonSyntaxException) { null }
                when (pageBean?.code) {
                    666 -> {
                        // Marks the cached user's isActivity as "1" and saves the user back;
                        // nothing happens without a cached user.
                        AppCache.userCache.load()?.run {
                            userInfoBO?.isActivity = "1"
                            AppCache.userCache.save(this)
                        }
                    }
                    100 -> {
                        // Opens the login screen only when no cached user info exists.
                        if(AppCache.userCache.load()?.userInfoBO == null){
                            activity.startActivity(Intent(activity,LoginActivity::class.java))
                        }
                    }
                    200 -> {
                        pageBean?.content?.let {
                            activity.toolBarUtil.setTitle(it)
                        }
                    }
                    800 -> {
                        // Builds the share data from the page and the cached user; isSharer is
                        // false when no user is cached.
                        activity.shareBottomSheetDialog.shareObject = ShareObject(
                            pageBean?.data?.title, pageBean?.data?.describe,
                            pageBean?.data?.link, pageBean?.data?.image,
                            AppCache.userCache.load()?.userInfoBO?.id,
                            AppCache.userCache.load()?.userInfoBO?.isSharer() ?: false
                        )
                        activity.toolBarUtil.run {
                            setRightImgBtn(2131165433) {
                                activity.shareBottomSheetDialog.show(
                                    activity.supportFragmentManager,
                                    "shareBottomSheetDialog"
                                )
                            }
                        }
                    }
                    900 -> {
                        // Passes the page's request on as an EventMessage with code 296 to other
                        // subscribers.
                        EventMessage.post(EventMessage(296))
                    }
                    else -> {}
                }
                // Cancelling the result lets the page's alert() call return without showing a
                // dialog.
                result?.cancel()
                return true
            }
            return false
        }
    }
}
