/*
 * Declares a recharge-history screen: the presenter loads payment record pages for one position,
 * or for all, and the view receives each position's list, total count and refresh flag.
 */
package com.garrero.app.partPayment.mvp.contract

import com.lib.libcommon.base.BaseContract
import com.garrero.app.partPayment.bean.PaymentHistoryListBean

interface RechargeDetailContract : BaseContract {
    interface View : BaseContract.View<Presenter> {
        fun setRechargeData(
            position: Int,
            list: List<PaymentHistoryListBean>,
            count: Int,
            isRefresh: Boolean
        )
    }

    interface Presenter : BaseContract.Presenter {
        fun getRechargeData(position: Int, isRefresh: Boolean)
        fun getAllRechargeData()
    }
}
