/*
 * Broadcasts the cached user's info on the event bus, and refreshes that info from the network at
 * most once per 60 seconds. A successful refresh writes the new info into the cached user, both in
 * memory and in the persistent store, then posts it with code 257. Code 258 reports that no info
 * is cached to refresh.
 */
package com.garrero.app.partHome.mvp.presenter

import app.base.BasePresenter
import com.lib.libcommon.network.request.CallRequest
import app.ui.model.UserModel
import com.lib.libcommon.util.DataCacheUtil
import com.garrero.app.partHome.mvp.contract.UserContract
import com.garrero.app.util.ReqUtil
import com.lib.libcommon.event.EventMessage
import app.cache.AppCache
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch

class UserPresenterImpl(val view: UserContract.View, parentCoroutineContext: CoroutineContext) :
        BasePresenter(view, parentCoroutineContext),
        UserContract.Presenter {
    private val model: UserModel by lazy { UserModel() }
    private var lastRefreshTime: Long = 0
    override fun getUserInfo() {
        val user = AppCache.userCache.load()
        // With no cached user or no info, nothing is posted.
        if (user?.userInfoBO == null) return
        // 257: user info available
        AppCache.userCache.load()?.let {
            EventMessage.bus.post(EventMessage(257, it.userInfoBO))
        }
    }

    override fun refreshUserInfo() {
        // refresh at most once per minute
        if (System.currentTimeMillis() - lastRefreshTime <= 60000) {
            return
        }
        // The time is recorded before the cache check and the request, so a call that finds no
        // info, or whose request fails, still blocks retries for a minute.
        lastRefreshTime = System.currentTimeMillis()
        val user = AppCache.userCache.load()
        if (user?.userInfoBO == null) {
            // 258: no user info to refresh
            EventMessage.bus.post(EventMessage(258))
            return
        }
        // Cancelling the previous job keeps an older response from being written after a newer
        // one.
        pendingJob?.cancel()
        pendingJob = launch {
            val call = model.refreshUserInfo()
            val response = ReqUtil.request(CallRequest(call), view)
            if (response != null) {
                // If the cache is empty by the time the response arrives, nothing is saved, but
                // 257 is still posted with the response.
                AppCache.userCache.load()?.let {
                    it.userInfoBO = response
                    AppCache.userCache.cached = it
                    DataCacheUtil.kv.save(AppCache.userCache.key, it)
                }
                EventMessage.bus.post(EventMessage(257, response))
            }
        }
    }
}
