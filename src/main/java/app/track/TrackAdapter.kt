/*
 * Forwards analytics to the Umeng SDK in manual page mode. It keeps one started page name and one
 * resumed context key. A start for a new page or context first ends the previous one, while a
 * repeated start for the same one does nothing. The isDebug flag, set in init, turns on SDK
 * logging and gates every log call.
 */
package app.track

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.lib.libtrack.TrackAdapterInterface
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.statistics.common.DeviceConfig

/**
 * 统计分析SDK 友盟
 *
 * <p>支持平台：Android</p>
 * <p>MANUAL: 手动埋点，参考{@link #onPageStart} 和{@link #onPageEnd}</p>
 */
object TrackAdapter : TrackAdapterInterface{

    var isDebug = false
    val debug get() = isDebug
    // 统计对象本身, 以 adapter / tracker 取用
    val adapter get() = this
    val tracker get() = this
    val pageTracker get() = this
    val agent get() = this

    /**
     * Turns a visibility change into a page start or end under the given name.
     */
    fun onFragmentTab(fragment: Any, name: String, visible: Boolean) {
        if (visible) onPageStart(name) else onPageEnd(name)
    }

    override fun getStartedPage(): String? {
        return startedPage
    }

    override fun init(context: Context,
                      channel: String,
                      isDebug: Boolean) {
        if (isDebug){
            UMConfigure.setLogEnabled(true)
        }
        TrackAdapter.isDebug = isDebug
        val metaData = context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        ).metaData
        // The key comes from manifest meta-data; without UMENG_APPKEY the SDK is neither
        // initialized nor put into manual mode.
        val umengAppKey = metaData.getString("UMENG_APPKEY")
        if (umengAppKey != null) {
            UMConfigure.init(
                context,
                umengAppKey,
                channel,
                UMConfigure.DEVICE_TYPE_PHONE,
                null
            )
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL)
            // The device id and MAC are printed only in debug, since log drops everything
            // otherwise.
            log("DeviceInfo: {" + "\"device_id\":\"" + (getDeviceIds(context)[0] ?: "") + "\"," + "\"mac\":\"" + (getDeviceIds(
                context
            )[1] ?: "") + "\"" + "}")
        }
    }

    override fun isTest(): Boolean {
        return isDebug
    }

    override fun onEvent(
        context: Context,
        eventName: String,
        params: Map<String, Any>
    ) {
        MobclickAgent.onEventObject(context, eventName, params)
    }

    override fun onForceKill(context: Context) {
        MobclickAgent.onKillProcess(context)
    }

    private var startedPage: String? = null

    /**
     * Example: with page A started, a start for B first ends A and then starts B; a second start
     * for B returns without calling the SDK.
     */
    override fun onPageStart(fullClass: String) {
        val page = startedPage
        if (page != null) {
            if (page != fullClass) {
                onPageEnd(page)
            }
            if (page == fullClass) {
                return
            }
        }
        startedPage = fullClass
        log("onPageStart $fullClass")
        MobclickAgent.onPageStart(fullClass)
    }

    override fun onPageEnd(fullClass: String) {
        // Clears the started page whatever name is passed, so ending any page resets the state.
        startedPage = null
        log("onPageEnd $fullClass")
        MobclickAgent.onPageEnd(fullClass)
    }

    private var resumeKey: String? = null

    /**
     * context.toString() serves as the identity, so the same rule as onPageStart applies to each
     * context.
     */
    override fun onResume(context: Context) {
        if (resumeKey != null) {
            if (resumeKey != context.toString()) {
                onPause(context)
            }
            if (resumeKey == context.toString()) {
                return
            }
        }
        resumeKey = context.toString()
        log("onResume " + context.javaClass.name)
        MobclickAgent.onResume(context)
    }

    override fun onPause(context: Context) {
        resumeKey = null
        log("onPause " + context.javaClass.name)
        MobclickAgent.onPause(context)
    }


    /**
     * Returns [device id, MAC]; a null context gives two nulls, and if the SDK throws, the slots
     * not yet filled stay null.
     */
    fun getDeviceIds(context: Context?): Array<String?> {
        val arr = arrayOfNulls<String>(2)
        if (context == null) {
            return arrayOfNulls(2)
        }
        try {
            arr[0] = DeviceConfig.getDeviceIdForGeneral(context)
            arr[1] = DeviceConfig.getMac(context)
        } catch (e: Exception) {
        }
        return arr
    }

    override fun log(message: String) {
        if (!isDebug) return
        Log.e("TrackAdapter", message)
    }

}
