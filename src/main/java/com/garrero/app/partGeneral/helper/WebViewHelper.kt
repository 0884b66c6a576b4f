/*
 * Creates and configures a WebView for an activity, attaches it to an optional container and ties
 * its teardown to the activity's destroy callback. Everything runs in init: create on the
 * application context, attach, set view flags and WebSettings, then register the destroy handler,
 * after which the public webView field becomes null.
 */
package com.garrero.app.partGeneral.helper

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import com.lib.libcommon.base.BaseActivity
import com.garrero.app.MyApplication

@SuppressLint("SetJavaScriptEnabled")
class WebViewHelper(val activity: BaseActivity, private var container: ViewGroup?) {

    /**
     * Null after the activity is destroyed, so every use needs a null check.
     */
    var webView: WebView? = null
    private var webSettings: WebSettings? = null

    init {
        webView = WebView(MyApplication.getApp())
        container?.addView(webView)

        webView?.isFocusable = false

        webView?.setBackgroundColor(Color.TRANSPARENT)

        // addView gives the view default layout params; with a null container layoutParams stays
        // null and these two lines do nothing.
        webView?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        webView?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT

        webView?.isHorizontalScrollBarEnabled = false
        webView?.isVerticalScrollBarEnabled = false

        webView?.isFocusable = true
        webView?.isFocusableInTouchMode = true

        webSettings = webView?.settings
        webSettings?.run {
            javaScriptEnabled = true
            //设置保存密码
            savePassword = false

            //设置支持访问文件
            allowFileAccess = true
            //设置内置的缩放控件。若为false，则该WebView不可缩放
            builtInZoomControls = false
            setAppCacheEnabled(false)
            blockNetworkImage = false
            //设置默认字体大小
            textZoom = 100
            //设置缓存模式
            cacheMode = WebSettings.LOAD_DEFAULT
            setAppCacheEnabled(false)
            domStorageEnabled = true

            // Pages loaded over HTTPS cannot pull in HTTP subresources.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        //缓存模式如下：
        //LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
        //LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
        //LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
        //LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的资源。

        activity.doOnDestroy {
            // The view is detached from its parent before destroy() is called on it.
            container?.removeAllViews()
            container = null

            webView?.run {
                clearHistory()
                clearCache(false)
                loadUrl("about:blank")
                onPause()
                removeAllViews()
                destroyDrawingCache()
                pauseTimers()
                removeAllViews()
                destroy()
                webView = null
            }
        }

    }

}
