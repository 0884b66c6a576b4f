/*
 * Fetches pages of hot recommendations on a coroutine and hands each successful result to the
 * view, with a flag telling it whether the list was refreshed. The page counter persists between
 * calls and is reset by a refresh.
 */
package com.garrero.app.partHome.mvp.presenter

import app.base.BasePresenter
import com.lib.libcommon.network.request.CallRequest
import app.ui.model.HotRecommendModel
import com.garrero.app.partHome.mvp.contract.HotRecommendContract
import com.garrero.app.util.ReqUtil
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch

class HotRecommendPresenterImpl(val view: HotRecommendContract.View, parentCoroutineContext: CoroutineContext) :
        BasePresenter(view, parentCoroutineContext),
        HotRecommendContract.Presenter {
    private val model: HotRecommendModel by lazy { HotRecommendModel() }
    private var page: Int = 0
    override fun getHotMangaList(isRefresh: Boolean) {
        // Cancelling the older job first stops a slow earlier request from advancing page or
        // pushing its data after a newer call.
        pendingJob?.cancel()
        pendingJob = launch {
            if (isRefresh) {
                page = 0
            }
            val excludeIds: String? = null
            val pageSize = 30
            // page + 1 is sent in both page arguments: 1 right after a refresh, 3 after two
            // successful loads.
            val call = model.getHotRecommendList(excludeIds, pageSize, page + 1, page + 1)
            val response = ReqUtil.request(CallRequest(call), view)
            if (response != null) {
                // The counter advances only on a non-null response, so a failed load asks for the
                // same page next time.
                page++
                view.setHotMangaList(response, isRefresh)
            }
        }
    }
}
