/*
 * Presenter for the points page: it loads the wallet balance and quest list, exchanges points and
 * claims quest rewards, then pushes results to the view and posts event messages. Every method
 * cancels the shared pendingJob before launching its own coroutine, so starting any operation
 * abandons whichever one was still running. Single calls go through ReqUtil; multi-step calls
 * share one MultiReqUtil, which is released before results reach the view.
 */
package com.garrero.app.partPayment.mvp.presenter

import app.base.BasePresenter
import com.lib.libcommon.network.request.CallRequest
import app.wallet.model.WalletModel
import com.lib.framework.utils.ToastUtil
import com.garrero.app.R
import com.garrero.app.partPayment.api.WalletApiService
import com.garrero.app.partPayment.bean.EventBean
import com.garrero.app.partPayment.mvp.contract.PointContract
import com.garrero.app.util.MultiReqUtil
import com.garrero.app.util.ReqUtil
import com.lib.libcommon.util.ViewUtils
import com.lib.libcommon.event.EventMessage
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class PointPresenterImpl(
    val view: PointContract.View,
    parentCoroutineContext: CoroutineContext
) : BasePresenter(view, parentCoroutineContext), PointContract.Presenter {
    /**
     * Created on first use and reused by every later request.
     */
    private val model: WalletModel by lazy { WalletModel() }

    override fun getPoint() {
        pendingJob?.run { cancel() }
        pendingJob = launch {
            // 获取当前点数
            val wallet = ReqUtil.request(
                model.fetchBalance(),
                view
            )
            // A null balance means the request failed, so nothing is posted; on success event 292
            // carries the whole wallet and 294 only its point value.
            wallet?.let {
                EventMessage.post(EventMessage(292, it))
                EventMessage.post(EventMessage(294, it.point))
            }
        }
    }

    override fun exchangePoint(price: String) {
        pendingJob?.run { cancel() }
        pendingJob = launch {
            // 积分兑换金币, 积分不足 (4421) 由 view.showError 提示
            ReqUtil.request(CallRequest(WalletApiService.instance().exchangePoint(price)), view) ?: return@launch
            // Runs only after a non-null exchange result; getPoint replaces pendingJob, cancelling
            // this coroutine at its end, and reloads the balance.
            getPoint()
        }
    }

    override fun getPointPageData() {
        pendingJob?.run { cancel() }
        pendingJob = launch {
            // The balance and quest requests run one after another on this helper without a
            // loading indicator; only the balance request passes the helper's error listener.
            val util = MultiReqUtil(view, showLoading = false)

            // 获取当前点数
            val wallet = util.request(
                model.fetchBalance(),
                util.errorListener
            )

            // 获取任务中心数据
            val quest = util.request(model.fetchQuestList())

            // 事件数据暂为空列表
            val event = listOf<EventBean>()

            // Released before the view is touched, whether or not the requests succeeded.
            util.release()

            if (wallet != null && quest != null && event != null) {
                EventMessage.post(EventMessage(292, wallet))
                view.setPoint(ViewUtils.formatPoint(wallet.point))
                view.setEvent(event)
                view.setQuest(quest)
            }
        }
    }

    override fun getQuest(showLoading: Boolean) {
        pendingJob?.run { cancel() }
        pendingJob = launch {
            val quest = ReqUtil.request(
                model.fetchQuestList(),
                view, showLoading = showLoading
            )
            quest?.let { view.setQuest(it) }
        }
    }

    override fun receivePoint(type: Int) {
        pendingJob?.run { cancel() }
        pendingJob = launch {
            val util = MultiReqUtil(view, { true })

            // 请求领取接口
            val req =
                WalletApiService.instance().receiveQuestPoint(type)
            val res = util.request(CallRequest(req), util.errorListener)
            // A failed claim releases the helper and stops, so no refresh is attempted.
            if (res == null) {
                util.release()
                ToastUtil.show(R.string.questPointReceiveFail)
                return@launch
            }

            // 获取当前点数
            val wallet = util.request(
                model.fetchBalance()
            )

            // 获取任务数据
            val quest = util.request(model.fetchQuestList())

            util.release()
            // The failure toast also appears when the claim succeeded but either refresh returned
            // null.
            if (wallet != null && quest != null) {
                ToastUtil.show(R.string.questPointReceived)
                EventMessage.post(EventMessage(292, wallet))
                view.setQuest(quest)
            } else {
                ToastUtil.show(R.string.questPointReceiveFail)
            }
        }
    }
}
