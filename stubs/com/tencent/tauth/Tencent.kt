// Stand-in for Tencent's QQ SDK (tauth, not served here): an instance handle only, as no QQ client exists here.
package com.tencent.tauth

import android.content.Context

class Tencent private constructor(val appId: String) {
    companion object {
        @JvmStatic
        fun createInstance(appId: String, context: Context?, authorities: String): Tencent = Tencent(appId)
    }
}
