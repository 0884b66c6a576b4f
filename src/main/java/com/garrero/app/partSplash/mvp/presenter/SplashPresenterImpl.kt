/*
 * Runs the splash-screen startup requests concurrently and then applies their results. The update
 * check, token refresh and channel upload are async children that share one MultiReqUtil, and the
 * splash info is fixed to null. Once all are awaited and the util is released, a recorded error
 * stops the work. Otherwise the refreshed user and update data are cached and the view either
 * forces an update or shows the info.
 */
package com.garrero.app.partSplash.mvp.presenter

import com.garrero.app.MyApplication
import com.garrero.app.partSplash.api.SplashApiService
import com.garrero.app.partSplash.bean.SplashInfoBean
import com.garrero.app.partGeneral.bean.UserBean
import com.garrero.app.partSplash.mvp.contract.SplashContract
import com.garrero.app.util.MultiReqUtil
import com.lib.libcommon.network.error.NetErrorType
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import app.cache.AppCache
import app.placeholder.model.SplashModel
import app.util2.DeviceIdUtil
import com.lib.framework.utils.ChannelUtil
import app.lib.common.config.AppConfig
import app.base.BasePresenter
import com.lib.libcommon.network.request.CallRequest
import kotlin.coroutines.CoroutineContext

class SplashPresenterImpl(val view: SplashContract.View,
                          parentCoroutineContext: CoroutineContext
) : BasePresenter(view, parentCoroutineContext), SplashContract.Presenter {

    internal val model: SplashModel by lazy { SplashModel() }

    override fun getSplashData() {
        // Cancelling the previous job means a repeated call restarts the whole batch instead of
        // running two batches side by side.
        job?.cancel()
        job = launch {
            val multiReqUtil = MultiReqUtil(view, { it.code != NetErrorType.ERROR_NETWORK.code }, false)
            // 开屏信息暂不请求
            val infoDeferred = this@SplashPresenterImpl.async<SplashInfoBean?> { null }
            val updateDeferred = this@SplashPresenterImpl.async {
                val service = SplashApiService.create()

                val call = service.checkUpdate(
                    DeviceIdUtil.getDeviceId(),
                    try {
                        ChannelUtil.getChannel(MyApplication.app).also { AppConfig.logPrint("getChannel: $it") }
                    } catch (e: Exception) {
                        AppConfig.logPrint("getChannel: with exception(other)")
                        null
                    } ?: "other"
                )
                multiReqUtil.request(CallRequest(call))
            }
            val tokenDeferred = this@SplashPresenterImpl.async(
                block = SplashRefreshTokenTask(this@SplashPresenterImpl, multiReqUtil)
            )

            val channelDeferred = this@SplashPresenterImpl.async(
                block = SplashPostChannelTask(this@SplashPresenterImpl, multiReqUtil)
            )

            // All four results are awaited before anything is cached, so the caches are never
            // written from a partial set of responses.
            val update = updateDeferred.await()
            val user = tokenDeferred.await() as UserBean? // 等待token刷新
            val info = infoDeferred.await()
            channelDeferred.await() // 等待渠道上传
            multiReqUtil.release()
            if (multiReqUtil.errorCode != null) return@launch // 网络错误: 由页面显示重试
            if (user != null) {
                AppCache.tokenCache.save(user.du_ ?: "")
                // The refreshed user takes its wallet from the previously cached user, so the
                // wallet survives the cache replacement.
                user.userInfoBO?.setWallet(AppCache.userCache.load()?.userInfoBO?.wallet)
                AppCache.userCache.cached = user
            }
            if (update != null) {
                AppCache.updateCache.cached = update
                // The view only force-updates when both flags are set. Any other update result
                // falls through to setInfo, which currently always receives null.
                if (update.isNeedUpdate && update.isForceUpdate) {
                    view.forceUpdate(update)
                } else {
                    view.setInfo(info)
                }
            } else {
                view.setInfo(info)
            }
        }
    }
}
