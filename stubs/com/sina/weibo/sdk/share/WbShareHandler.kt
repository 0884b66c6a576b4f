// Stand-in for the Weibo SDK v4 (not served here): shareMessage hands the message to the Weibo client (com.sina.weibo)
// when one is installed, else reports failure; the client answers by starting the sharing activity again with its
// result code (_weibo_resp_errcode: 0 ok, 1 cancel, 2 fail), which doResultIntent reads as the SDK does.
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
        // Only the text part is passed on; the Weibo SDK also sends the message's image.
        val intent = Intent(ACTION_WEIBO_ACTIVITY).setPackage(WEIBO_PACKAGE)
            .putExtra("_weibo_appPackage", activity.packageName)
            .putExtra("_weibo_text", message.textObject?.text)
            .putExtra("_weibo_actionUrl", message.textObject?.actionUrl)
        activity.runOnUiThread {
            if (activity.packageManager.resolveActivity(intent, 0) == null) (activity as? WbShareCallback)?.onWbShareFail()
            else activity.startActivity(intent)
        }
    }

    fun doResultIntent(intent: Intent?, callback: WbShareCallback) {
        when (intent?.getIntExtra(ERRCODE, -1)) {
            0 -> callback.onWbShareSuccess()
            1 -> callback.onWbShareCancel()
            2 -> callback.onWbShareFail()
        }
    }

    companion object {
        const val WEIBO_PACKAGE = "com.sina.weibo"
        const val ACTION_WEIBO_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY"
        const val ERRCODE = "_weibo_resp_errcode"
    }
}
