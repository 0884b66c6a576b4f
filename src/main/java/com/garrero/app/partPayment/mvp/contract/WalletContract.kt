/*
 * Pairs a wallet view that shows a WalletBalance with a presenter whose getData loads it.
 */
package com.garrero.app.partPayment.mvp.contract

import com.lib.libcommon.base.BaseContract
import com.garrero.app.partGeneral.bean.WalletBalance

interface WalletContract : BaseContract {
    interface View : BaseContract.View<Presenter> {
        fun setData(wallet: WalletBalance)
    }

    interface Presenter : BaseContract.Presenter {
        fun getData()

    }
}
