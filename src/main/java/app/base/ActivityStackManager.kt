package app.base

import android.app.Activity
import android.os.Process
import com.lib.framework.BaseApplication
import com.umeng.analytics.MobclickAgent
import java.util.Stack
import kotlin.system.exitProcess

/**
 * Activity堆栈管理器
 */
object ActivityStackManager {
    val activities = Stack<Activity>()

    /**
     * 退出应用
     */
    fun exitApp() {
        if (activities.size > 0) {
            for (activity in activities) {
                activity.finish()
            }
        }
        val application = BaseApplication.instance
        MobclickAgent.onKillProcess(application)
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }
}
