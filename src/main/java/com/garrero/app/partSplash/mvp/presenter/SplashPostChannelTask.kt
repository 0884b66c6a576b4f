/*
 * Suspendable task, run with a coroutine scope through MultiReqUtil, that posts the device id and
 * install channel and returns whatever util.request yields. It needs the presenter's model to be
 * non-null and throws NullPointerException otherwise.
 */
package com.garrero.app.partSplash.mvp.presenter

import com.lib.framework.utils.ChannelUtil
import com.lib.framework.utils.LogUtil
import com.lib.libcommon.network.request.CallRequest
import app.util2.DeviceIdUtil
import com.garrero.app.MyApplication
import com.garrero.app.partSplash.api.SplashApiService
import com.garrero.app.util.MultiReqUtil
import kotlinx.coroutines.CoroutineScope

class SplashPostChannelTask(
    private val presenter: SplashPresenterImpl,
    private val util: MultiReqUtil
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val model = presenter.model
        if (model != null) {
            val apiService = SplashApiService.getInstance()
            val deviceId = DeviceIdUtil.getDeviceId()
            var channel: String? = null
            // Any exception while reading the channel is only logged, so the post still goes out
            // with the fallback instead of failing the task.
            try {
                channel = ChannelUtil.getChannel(MyApplication.getApp())
                LogUtil.d("getChannel: $channel")
            } catch (ex: Exception) {
                LogUtil.d("getChannel: with exception(other)")
                channel = null
            }
            // Falls back to "other" when no channel could be read
            val request = CallRequest(
                apiService.postChannel(deviceId, channel ?: "other")
            )
            return util.request(req = request)
        } else {
            throw NullPointerException()
        }
    }
}
