// Stand-in for the Weibo SDK v4 (not served here): install() has nothing to set up, as no Weibo client exists here.
package com.sina.weibo.sdk

import android.content.Context
import com.sina.weibo.sdk.auth.AuthInfo

object WbSdk {
    @JvmStatic
    fun install(context: Context, authInfo: AuthInfo) {}
}
