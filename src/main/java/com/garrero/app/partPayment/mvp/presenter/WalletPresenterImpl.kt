/*
 * Loads the wallet balance in a coroutine and, when one arrives, stores it on the cached user,
 * clears that cache, posts it as an event and shows it in the view.
 */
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
        val view: WalletContract.View,
        parentCoroutineContext: CoroutineContext
) : BasePresenter(view, parentCoroutineContext), WalletContract.Presenter {

    private val model by lazy { WalletModel() }

    override fun getData() {
        // Cancelling the previous job first keeps at most one pending fetch started by getData.
        pendingJob?.cancel()
        pendingJob = launch {

            val util = MultiReqUtil(view)
            val wallet: WalletBalance? = util.request(
                    model.fetchBalance(),
                    util.errorListener
            )
            util.release()

            // A null balance ends the job with no cache, event or view change.
            if (wallet != null) {
                val user = AppCache.userCache.getUser()
                user?.userInfoBO?.setWallet(wallet)
                AppCache.userCache.clearUser()
                // The event and the view receive the same balance object.
                val message = EventMessage(292, wallet)
                EventMessage.bus.post(message)
                view.setData(wallet)
            }
        }
    }

}
