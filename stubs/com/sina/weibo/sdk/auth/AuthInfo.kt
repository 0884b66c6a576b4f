// Stand-in for the Weibo SDK v4 (not served here): the app key, redirect URL and scope the app registers with.
package com.sina.weibo.sdk.auth

import android.content.Context

class AuthInfo(context: Context, val appKey: String, val redirectUrl: String, val scope: String)
