/*
 * Reads the WeChat app id and secret from the application's manifest meta-data, each lazily on
 * first access. Only the app id is exposed.
 */
package com.lib.libsdk

import android.content.pm.PackageManager
import com.lib.framework.BaseApplication

object SdkInfo {
    private val wechatAppKey = lazy {
        val mContext = BaseApplication.instance
        val appInfo = mContext.packageManager.getApplicationInfo(mContext.packageName, PackageManager.GET_META_DATA)
        // getString gives null when the key is absent.
        appInfo.metaData.getString("WX_APPID")
    }

    private val wechatAppSecret = lazy {
        val mContext = BaseApplication.instance
        val appInfo = mContext.packageManager.getApplicationInfo(mContext.packageName, PackageManager.GET_META_DATA)
        appInfo.metaData.getString("WX_SECRET")
    }

    fun getWechatAppKey() = wechatAppKey.value
}
