package com.lib.framework.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * Bundle.getString returns null when the channel value is purely numeric, because it is stored as
 * a number.
 */
object ChannelUtil {
    // 渠道名: AndroidManifest 中 UMENG_CHANNEL 的 meta-data, 未配置时为 null
    fun getChannel(context: Context): String? = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.getString("UMENG_CHANNEL")
}
