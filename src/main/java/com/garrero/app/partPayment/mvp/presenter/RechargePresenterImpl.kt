/*
 * Starts recharge payments and loads wallet state for a recharge screen. Each public method
 * cancels the shared pendingJob before launching a new coroutine, so a new call drops any
 * unfinished request from an earlier call. The payment methods ask WalletApiService for order
 * data, tell the view through paymentDataGot, then pass that data to the Alipay or WeChat SDK. The
 * two loading methods fetch the balance and the first-charge flag, update the user cache, post
 * event 292 with the balance and update the view.
 */
package com.garrero.app.partPayment.mvp.presenter

import android.app.Activity
import com.lib.framework.utils.ToastUtil
import com.lib.libpayment.R
import com.lib.libpayment.alipay.AlipayUtil
import com.tencent.mm.opensdk.modelpay.PayReq
import com.garrero.app.MyApplication
import com.garrero.app.partGeneral.bean.WalletBalance
import com.garrero.app.partPayment.api.WalletApiService
import com.garrero.app.partPayment.bean.RechargeBean
import com.garrero.app.partPayment.bean.RechargeListBean
import com.garrero.app.partPayment.bean.WechatPaymentBean
import com.garrero.app.partPayment.mvp.contract.RechargeContract
import com.garrero.app.util.MultiReqUtil
import com.garrero.app.util.ReqUtil
import app.cache.AppCache
import app.wallet.model.WalletModel
import com.lib.libcommon.event.EventMessage
import app.base.BasePresenter
import com.lib.libcommon.network.request.CallRequest
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class RechargePresenterImpl(val view: RechargeContract.View, parentCoroutineContext: CoroutineContext) : BasePresenter(view, parentCoroutineContext), RechargeContract.Presenter {

    /**
     * Built on first use, so no WalletModel exists until a balance fetch runs.
     */
    private val model: Lazy<WalletModel> = lazy {
        WalletModel()
    }

    override fun alipayRecharge(money: String) {
        pendingJob?.cancel()
        pendingJob = launch {
            with(receiver = ReqUtil.request(req = CallRequest(request = WalletApiService.create().alipay(deviceType = "0", rechargeType = "1", money = money, from = "0")), view = view, onError = {
                ToastUtil.show(com.garrero.app.R.string.rechargeRequestFailed)
                true
            }) as String?) cachePrepaid@{
                // A null order string ends the coroutine here, so paymentDataGot is not called and
                // no payment starts; on a failed request the onError lambda has already shown the
                // failure toast.
                this@cachePrepaid ?: return@launch
                view.paymentDataGot()

                // If the view is not an Activity, the payment is not started, even though the view
                // was already told that payment data arrived.
                val aty = view as? Activity ?: return@launch

                with(receiver = AlipayUtil.pay(orderInfo = this@cachePrepaid, activity = aty)) result@{
                    // Status "9000" posts event 291; "6001" and "5000" each show their own toast,
                    // and any other status shows the general failure toast.
                    when (this@result.resultStatus) {
                        "9000" -> {
                            // 支付完成
                            EventMessage.post(message = EventMessage(eventWhat = 291))
                        }
                        "6001" -> {
                            ToastUtil.show(com.garrero.app.R.string.alipayCanceled)
                        }
                        "5000" -> {
                            ToastUtil.show(com.garrero.app.R.string.alipayAPISupportNotFound)
                        }
                        else -> {
                            ToastUtil.show(com.garrero.app.R.string.alipayFailedOrCheckFailedOrNetworkError)
                        }
                    }
                }
            }
        }
    }

    override fun getChargeData() {
        pendingJob?.cancel()
        pendingJob = launch {
            with(receiver = MultiReqUtil(view = view, showLoading = false)) {
                // Both requests go through one MultiReqUtil, but only the balance request gets
                // errorListener. release() is called before the results are checked, so it runs
                // even when a result is missing.
                val wallet = request(req = model.value.fetchBalance(), onError = errorListener) as WalletBalance?
                val value = request(req = CallRequest(request = WalletApiService.create().getIsFirstCharge())) as String?

                release()

                wallet ?: return@launch
                // A missing balance or a null or empty flag stops the coroutine here, so the
                // cache, the event and the view are all left unchanged.
                if (value.isNullOrEmpty()) return@launch

                AppCache.userCache.get()?.userInfoBO?.setWallet(wallet)
                AppCache.userCache.clear()

                EventMessage.post(message = EventMessage(eventWhat = 292,
                        obj = wallet))

                // Only the exact string "true" counts as a first charge; any other non-empty
                // value, such as "1", gives false.
                view.setFirstCharge(isFirstCharge = value == "true")

                // The recharge list is built locally and not fetched. Each amount is 100 times its
                // price, for example 1000.0 for 10.00. The 1000, 2000 and 5000 entries are flagged
                // as recommended.
                val rechargeData = RechargeBean(
                        QQ = MyApplication.app.appConfig.customerServiceQQ,
                        rechargeList = arrayListOf(RechargeListBean(amount = 100.0, price = 1.0),
                                RechargeListBean(amount = 500.0, price = 5.0),
                                RechargeListBean(amount = 1000.0, price = 10.00, isRecommend = true),
                                RechargeListBean(amount = 2000.0, price = 20.00, isRecommend = true),
                                RechargeListBean(amount = 5000.0, price = 50.00, isRecommend = true),
                                RechargeListBean(amount = 10000.0, price = 100.00)))

                view.loadingEnd()

                view.setChargeData(bean = rechargeData)
            }
        }
    }

    override fun getWalletBalance(showLoading: Boolean) {
        pendingJob?.cancel()
        pendingJob = launch {
            // Follows the same flow as getChargeData, except that the caller chooses whether
            // loading is shown and no recharge list is built.
            with(receiver = MultiReqUtil(view = view, showLoading = showLoading)) {
                val wallet = request(req = model.value.fetchBalance(), onError = errorListener) as WalletBalance?
                val value = request(req = CallRequest(request = WalletApiService.create().getIsFirstCharge())) as String?

                release()

                wallet ?: return@launch
                if (value.isNullOrEmpty()) return@launch

                AppCache.userCache.get()?.userInfoBO?.setWallet(wallet)
                AppCache.userCache.clear()
                EventMessage.post(message = EventMessage(eventWhat = 292,
                        obj = wallet))

                view.setFirstCharge(isFirstCharge = value == "true")
            }
        }
    }

    override fun wechatRecharge(money: String) {
        pendingJob?.cancel()
        pendingJob = launch {
            // A null response ends the coroutine at the next line; a failed request also shows the
            // recharge failure toast through onError.
            val wechatPaymentBean = ReqUtil.request(req = CallRequest(request = WalletApiService.create().wechat(deviceType = "0", money = money, from = "0")), view = view, onError = {
                ToastUtil.show(com.garrero.app.R.string.rechargeRequestFailed)
                true
            }) as WechatPaymentBean?

            wechatPaymentBean ?: return@launch
            view.paymentDataGot()

            val wxApi = MyApplication.app.wxApi
            // When WeChat is not installed, only a toast is shown, although paymentDataGot was
            // already called above.
            if (!wxApi.isWXAppInstalled()) {
                ToastUtil.show(R.string.wechatNotFound)
            } else {
                // Every PayReq field is copied unchanged from the server response, so the response
                // must supply all of them, including sign.
                val req = PayReq()
                req.appId = wechatPaymentBean.appid
                req.partnerId = wechatPaymentBean.partnerid
                req.prepayId = wechatPaymentBean.prepayid
                req.packageValue = wechatPaymentBean.`package`
                req.nonceStr = wechatPaymentBean.noncestr
                req.timeStamp = wechatPaymentBean.timestamp
                req.sign = wechatPaymentBean.sign
                wxApi.sendReq(req)
            }
        }
    }
}
