/*
 * Declares a recharge screen: the presenter loads wallet balance and charge options and starts
 * Alipay or WeChat payment for a price, and the view shows first-charge state, options and payment
 * readiness.
 */
package com.garrero.app.partPayment.mvp.contract

import com.lib.libcommon.base.BaseContract
import com.garrero.app.partPayment.bean.RechargeBean

interface RechargeContract : BaseContract {
    interface View : BaseContract.View<Presenter> {
        fun setFirstCharge(isFirstCharge: Boolean)
        fun setChargeData(bean: RechargeBean)
        fun paymentDataGot()
    }

    interface Presenter : BaseContract.Presenter {
        fun getWalletBalance(needLoading: Boolean)
        fun getChargeData()
        fun alipayRecharge(price: String)
        fun wechatRecharge(price: String)
    }
}
