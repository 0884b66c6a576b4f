/*
 * Exposes app settings: serverList reloads ShareData.SERVER_TEST on every read, and it is empty
 * when that load returns null.
 */
package app.lib.common.config

import android.util.Log
import com.lib.libcommon.bean.AppServerBean
import com.lib.libcommon.config.ShareData

// 应用配置: 服务器取自测试服务器设置 (ShareData.SERVER_TEST)
object AppConfig {

    val serverList: List<AppServerBean> get() = listOfNotNull(ShareData.SERVER_TEST.load())

    /** 客服QQ */
    val customerServiceQQ = ""

    fun logPrint(msg: String) {
        Log.d("AppConfig", msg)
    }
}
