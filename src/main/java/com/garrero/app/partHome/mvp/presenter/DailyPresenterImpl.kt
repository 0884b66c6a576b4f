/*
 * Loads the home screen's daily cards: getDailyCard fetches them from HomeApiService through
 * ReqUtil and passes the result to the view.
 */
package com.garrero.app.partHome.mvp.presenter

import com.garrero.app.partHome.api.HomeApiService
import com.garrero.app.partHome.mvp.contract.DailyContract
import com.garrero.app.util.ReqUtil
import app.ui.model.DailyModel
import com.lib.libcommon.network.request.CallRequest
import app.base.BasePresenter
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Description: 首页-每日卡片
 */
class DailyPresenterImpl(
    private val view: DailyContract.View,
    parentCoroutineContext: CoroutineContext,
    ) : BasePresenter(view, parentCoroutineContext),
    DailyContract.Presenter {
    private val model : DailyModel by lazy { DailyModel() }
    //获取每日卡片
    override fun getDailyCard(){
        // Any earlier fetch still pending is cancelled, so repeated calls replace each other.
        pendingJob?.cancel()
        pendingJob = launch {
            val apiRet = ReqUtil.request(
                CallRequest(HomeApiService.getInstance().getDailyCards()),
                view
            )
            // A null result from ReqUtil.request means setDailyCard is not called for this
            // attempt.
            if(apiRet!=null) {
                view.setDailyCard(apiRet)
            }
        }
    }
}
