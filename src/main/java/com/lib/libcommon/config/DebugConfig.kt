/*
 * Reports whether the running app was built debuggable, read again from the application's flags on
 * every access.
 */
package com.lib.libcommon.config

import android.content.pm.ApplicationInfo
import com.lib.framework.BaseApplication

object DebugConfig {
    // 应用是否为可调试版本
    val isDebug: Boolean
        get() = (BaseApplication.instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
