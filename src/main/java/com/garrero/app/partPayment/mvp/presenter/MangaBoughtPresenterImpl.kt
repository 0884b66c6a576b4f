/*
 * Loads bought manga fifteen per page through WalletModel, counting received pages so that each
 * call fetches the next one.
 */
package com.garrero.app.partPayment.mvp.presenter

import app.base.BasePresenter
import com.lib.libcommon.network.request.CallRequest
import app.wallet.model.WalletModel
import com.garrero.app.partGeneral.bean.ListReqBean
import com.garrero.app.partPayment.bean.MangaBoughtBean
import com.garrero.app.partPayment.mvp.contract.MangaBoughtContract
import com.garrero.app.util.ReqUtil
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class MangaBoughtPresenterImpl(
        val mBaseView: MangaBoughtContract.View,
        parentCoroutineContext: CoroutineContext
) : BasePresenter(mBaseView, parentCoroutineContext), MangaBoughtContract.Presenter {
    private val model by lazy { WalletModel() }
    private var currentPage = 0

    override fun getMangaData(isRefresh: Boolean) {
        // Any earlier load is cancelled first, so only the latest request's job runs.
        pendingJob?.cancel()
        pendingJob = launch {
            if (isRefresh) {
                currentPage = 0
            }
            val query = ListReqBean<Nothing>()
            query.pageSize = 15
            // pageNo is one-based: after a refresh currentPage is 0 and page 1 is asked for; after
            // two received pages, page 3.
            query.pageNo = currentPage + 1
            val bean: MangaBoughtBean? = ReqUtil.request(CallRequest(model.getMangaBoughtList(query)), mBaseView)

            // currentPage only advances when a bean arrives, so a failed load asks for the same
            // page again next time.
            bean?.let {
                currentPage++
                mBaseView.setMangaData(it, isRefresh)
            }


        }
    }

}
