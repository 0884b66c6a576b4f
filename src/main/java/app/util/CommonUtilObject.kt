/*
 * Small helpers: isDebug reads DebugConfig on each access, and startActivityOfClass does nothing
 * for a null activity.
 */
package app.util

import android.app.Activity
import android.content.Intent
import com.lib.libcommon.config.DebugConfig

object CommonUtil {
    val isDebug: Boolean get() = DebugConfig.isDebug

    fun startActivityOfClass(activity: Activity?, cls: Class<*>) {
        activity?.startActivity(Intent(activity, cls))
    }
}
