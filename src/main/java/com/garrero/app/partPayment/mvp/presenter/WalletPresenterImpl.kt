package com.garrero.app.partPayment.mvp.presenter

import app.cache.AppCache
import app.wallet.model.WalletModel
import app.base.BasePresenter
import com.lib.libcommon.event.EventMessage
import com.garrero.app.partGeneral.bean.WalletBalance
import com.garrero.app.partPayment.mvp.contract.WalletContract
import com.garrero.app.util.MultiReqUtil
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class WalletPresenterImpl(
        view: WalletContract.View,
        parentCoroutineContext: CoroutineContext
) : BasePresenter(view, parentCoroutineContext), WalletContract.Presenter {

    val view = view
    private val model by lazy { WalletModel() }

    override fun getData() {
        pendingJob?.cancel()
        pendingJob = launch {

            val util = MultiReqUtil(view)
            val it: WalletBalance? = util.request(
                    model.fetchBalance(),
                    util.errorListener
            )
            util.release()

            if (it != null) {
                val user = AppCache.userCache.getUser()
                user?.userInfoBO?.setWallet(it)
                AppCache.userCache.clearUser()
                val message = EventMessage(292, it)
                EventMessage.bus.post(message)
                view.setData(it)
            }
        }
    }

}
