/*
 * Holds app-wide shared values, each built lazily on first access: a cached test server setting, a
 * mutable list of Retrofit calls, and file paths under the app's external documents folder.
 */
package com.lib.libcommon.config

import com.google.gson.reflect.TypeToken
import com.lib.framework.BaseApplication
import com.lib.libcommon.bean.AppServerBean
import com.lib.libcommon.util.DataBeanCacheUtil

import android.os.Environment

import java.io.File

import retrofit2.Call

object ShareData {

    /** 测试服务器 */
    val SERVER_TEST by lazy { DataBeanCacheUtil<AppServerBean>("SERVER_TEST", object : TypeToken<AppServerBean>(){}.type) }

    /** 请求列表 */
    val requestList by lazy { mutableListOf<Call<*>>() }


    /**
     * 文档路径
     */
    private val DIR_ROOT by lazy {
        val fileExternalDocuments =
            BaseApplication.instance.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        // getExternalFilesDir can return null when external storage is unavailable. The fallback
        // path ends with a separator, but the external one does not.
        if (fileExternalDocuments != null) {
            return@lazy fileExternalDocuments.path
        } else {
            return@lazy Environment.getDataDirectory().path + File.separator + "sampleReader" + File.separator
        }
    }

    /** 更新的apk文件 */
    val UPDATE_APK_PATH by lazy { File(DIR_ROOT, "sampleReader.apk").path }

    /**
     * 获取文档路径
     */
    fun getDirRoot(): String {
        return DIR_ROOT
    }
}
