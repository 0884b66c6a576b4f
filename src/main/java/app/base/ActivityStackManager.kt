/*
 * Finishes activities held in a shared stack: one overload finishes all except exact instances of
 * keep, the other finishes all, reports the kill to analytics and ends the process.
 */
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
    val instance get() = this

    /**
     * 关闭除 keep 类以外的页面 (MultiReqUtil: 账号被禁用后回到首页)
     */
    fun exitApp(keep: Class<out Activity>) {
        for (activity in activities) {
            // Exact class comparison, so subclasses of keep are finished too; finished entries are
            // not removed from the stack here.
            if (activity.javaClass != keep) activity.finish()
        }
    }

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
