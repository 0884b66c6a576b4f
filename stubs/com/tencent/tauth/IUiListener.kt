// Stand-in for Tencent's QQ SDK (tauth, not served here): the result listener; its error is the app's ErrorInfo (the SDK's UiError).
package com.tencent.tauth

import app.net.error.ErrorInfo

interface IUiListener {
    fun onError(error: ErrorInfo)
}
