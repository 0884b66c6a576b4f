/*
 * Presenter for the settings screen: it checks for updates, measures and clears the app's storage,
 * asks for storage permission and logs the user out, reporting each result back to the view. Each
 * method that starts work cancels the shared coroutineJob before launching a new one, so a later
 * call stops an unfinished earlier one. clearCache and getPermission cast the view to
 * BaseActivity, so the view must be one or those calls throw ClassCastException. logout removes
 * the stored user, token, phone and search history, then sends two events.
 */
package com.garrero.app.partSetting.mvp.presenter

import android.Manifest
import com.facebook.drawee.backends.pipeline.Fresco
import com.lib.framework.utils.FileUtil
import com.lib.libcommon.util.ViewUtils
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseActivity
import com.lib.libcommon.config.ShareData
import com.lib.libcommon.util.DataCacheUtil
import com.lib.libcommon.util.DataStringCacheUtil
import app.base.BasePresenter
import com.lib.libcommon.event.EventMessage
import com.lib.libcommon.network.request.CallRequest
import com.garrero.app.MyApplication
import com.garrero.app.R
import app.cache.AppCache
import com.garrero.app.partGeneral.bean.UpdateBean
import com.garrero.app.partSetting.mvp.contract.SettingContract
import app.setting.model.SettingModel
import com.garrero.app.util.PermissionUtil
import com.garrero.app.util.ReqUtil
import com.garrero.app.utilData.HistoryUtil
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SettingPresenterImpl(view: SettingContract.View, parentCoroutineContext: CoroutineContext):
    BasePresenter(view, parentCoroutineContext), SettingContract.Presenter {

    private val contractView: SettingContract.View = view
    private val model by lazy { SettingModel() }

    /**
     * Holds the first update result returned by a request; it stays null while requests return
     * null, so each checkUpdate call retries until one succeeds.
     */
    private var updateBean: UpdateBean? = null

    override fun checkUpdate() {
        // A cached result is reported at once, with no request and without touching coroutineJob.
        if (updateBean != null) {
            if (updateBean!!.isNeedUpdate) {
                contractView.updateResult(true, updateBean!!)
            } else {
                contractView.updateResult(false, updateBean!!)
            }
        } else {
            coroutineJob?.cancel()
            coroutineJob = launch {
                ReqUtil.request(
                    CallRequest(model.checkUpdate()), contractView
                )?.also { ubean ->
                    updateBean = ubean
                    if (ubean.isNeedUpdate) {
                        contractView.updateResult(true, ubean)
                    } else {
                        contractView.updateResult(false, ubean)
                    }
                }
            }
        }
    }

    override fun getCacheSize() {
        coroutineJob?.cancel()
        coroutineJob = launch {
            val fileSize = calculateCacheSize()
            contractView.setCacheSize(FileUtil.formatFileSizeM(fileSize))
        }
    }

    // Total size of the app's files, cache and data directories
    suspend fun calculateCacheSize(): Long {
        // Every caller waits this 500 ms before the sizes are summed, and that includes the
        // recount in clearCache.
        delay(500)
        val dirs = arrayOf(
            MyApplication.getApp().filesDir,
            MyApplication.getApp().cacheDir,
            File(ShareData.getDirRoot()),
            MyApplication.getApp().externalCacheDir
        )
        var size: Long = 0
        // The total is the plain sum of the four directory sizes; for example 2 MB + 5 MB + 1 MB +
        // 0 gives 8 MB, and formatFileSizeM turns that into a string.
        dirs.forEach {
            size += FileUtil.getSize(it)
        }
        return size
    }


    override fun clearCache() {
        coroutineJob?.cancel()
        coroutineJob = launch {
            contractView.loadingStart()
            Fresco.getImagePipeline().clearDiskCaches()
            // After this cast, Kotlin treats contractView as BaseActivity, so cacheDir and
            // filesDir below come from the activity.
            contractView as BaseActivity
            FileUtil.deleteDir(contractView.cacheDir)
            FileUtil.deleteDir(MyApplication.getApp().externalCacheDir)
            FileUtil.deleteDir(File(ShareData.getDirRoot()))
            FileUtil.deleteDir(contractView.filesDir)

            // The size is measured again after deleting, so the view shows what is left, not zero.
            val fileSize = calculateCacheSize()
            contractView.setCacheSize(FileUtil.formatFileSizeM(fileSize))

            contractView.loadingEnd()
            ToastUtil.show(ViewUtils.getString(R.string.app_cleared))
        }
    }

    override fun getPermission() {
        contractView as BaseActivity
        PermissionUtil(
            contractView, *arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ).requestWithDialog(
            success = {
                contractView.setPermissionResult(true)
            },
            failure = {
                contractView.setPermissionResult(false)
            },
            true
        )
    }

    override fun logout() {
        coroutineCancel()
        coroutineJob = launch {
            contractView.loadingStart()
            // The return value is not checked, so the local user data below is cleared whether the
            // request gives back data or null.
            ReqUtil.request(
                CallRequest(model.logout()), contractView
            )
            contractView.loadingEnd()

            // Both the in-memory user and its stored copy are cleared, so a later read cannot
            // reload the old user.
            AppCache.userCache.cached = null
            DataCacheUtil.getKv().remove(AppCache.userCache.key)
            DataStringCacheUtil.getKv().remove(AppCache.tokenCache.key)
            DataStringCacheUtil.getKv().remove(AppCache.phoneCache.key)

            // The stored history entry and the in-memory list are reset together so they stay in
            // step.
            HistoryUtil.mmkv.remove("history")
            HistoryUtil.instance.getHistoryBean().list = arrayListOf()

            // Notify the other screens about the logout
            EventMessage.send(EventMessage(275))
            EventMessage.send(EventMessage(258))
        }
    }

    private fun coroutineCancel() {
        coroutineJob?.cancel()
    }

}
