/*
 * Suspendable task that, when the presenter has a model, wraps the refresh-token call in a
 * CallRequest and returns MultiReqUtil's result for it; without a model it throws
 * NullPointerException.
 */
package com.garrero.app.partSplash.mvp.presenter

import com.lib.libcommon.network.request.CallRequest
import com.garrero.app.partSplash.api.SplashApiService
import com.garrero.app.util.MultiReqUtil
import kotlinx.coroutines.CoroutineScope

class SplashRefreshTokenTask(
    private val presenter: SplashPresenterImpl,
    private val util: MultiReqUtil
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val model = presenter.model
        if (model != null) {
            val request = CallRequest(SplashApiService.getInstance().refreshToken())
            return util.request(req = request)
        } else {
            throw NullPointerException()
        }
    }
}
