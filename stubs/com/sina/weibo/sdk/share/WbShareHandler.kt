// Stand-in for the Weibo SDK v4 (not served here): no Weibo client exists here, so a share reports failure to the
// activity's WbShareCallback, and a result intent coming back reports a cancel.
package com.sina.weibo.sdk.share

import android.app.Activity
import android.content.Intent
import com.sina.weibo.sdk.api.WeiboMultiMessage

interface WbShareCallback {
    fun onWbShareSuccess()
    fun onWbShareCancel()
    fun onWbShareFail()
}

class WbShareHandler(private val activity: Activity) {

    fun registerApp() {}

    fun shareMessage(message: WeiboMultiMessage, onlyClient: Boolean) {
        (activity as? WbShareCallback)?.onWbShareFail()
    }

    fun doResultIntent(intent: Intent?, callback: WbShareCallback) {
        if (intent != null) callback.onWbShareCancel()
    }
}
