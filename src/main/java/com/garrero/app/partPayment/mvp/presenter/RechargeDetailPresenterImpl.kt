/*
 * Keeps two paged payment-history lists, keyed by list type 0 and 1, and feeds them to the view.
 * Each load cancels the pending job, fetches the next page number through the model and a
 * MultiReqUtil, and appends the items to the shared pageList. It then sends the view a sorted copy
 * with date header rows inserted. A refresh calls clearPage before fetching, so pageNumbers and
 * pageList restart together at page 1.
 */
package com.garrero.app.partPayment.mvp.presenter

import app.base.BasePresenter
import com.lib.libcommon.network.request.CallRequest
import app.wallet.comparator.PaymentHistoryComparator
import app.wallet.model.WalletModel
import com.garrero.app.partPayment.bean.PaymentHistoryBean
import com.garrero.app.partPayment.bean.PaymentHistoryListBean
import com.garrero.app.partPayment.mvp.contract.RechargeDetailContract
import com.garrero.app.util.MultiReqUtil
import com.garrero.app.util.TimeUtil
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class RechargeDetailPresenterImpl constructor(
        private val view: RechargeDetailContract.View,
        parentCoroutineContext: CoroutineContext
) : BasePresenter(view, parentCoroutineContext), RechargeDetailContract.Presenter {
    private val model by lazy {
        WalletModel()
    }

    /**
     * Number of pages loaded so far, keyed by list type
     */
    private val pageNumbers = hashMapOf(0 to 0, 1 to 0)
    /**
     * Items loaded so far, keyed by list type
     */
    private val pageList = hashMapOf(
        0 to ArrayList<PaymentHistoryListBean>(),
        1 to ArrayList<PaymentHistoryListBean>()
    )

    override fun getAllRechargeData() {
        // Cancelling first stops an earlier load from still being active when the lists are reset.
        pendingJob?.cancel()
        pendingJob = launch {
            clearPage(0)
            clearPage(1)
            val multiReq = MultiReqUtil(view)
            // Both counters were just reset to 0, so both lists request page number 1.
            val rechargePage = fetchPage(0, (pageNumbers[0] ?: 0) + 1, multiReq)
            val consumePage = fetchPage(1, (pageNumbers[1] ?: 0) + 1, multiReq)
            multiReq.release()
            // A null result leaves the counter and the view untouched, so the next load asks for
            // the same page number again.
            rechargePage?.let {
                onPageLoaded(0, it.list)
                view.setRechargeData(
                    0,
                    insertDateHeaders(pageList[0]),
                    it.total ?: 0,
                    true
                )
            }
            consumePage?.let {
                onPageLoaded(1, it.list)
                view.setRechargeData(
                    1,
                    insertDateHeaders(pageList[1]),
                    it.total ?: 0,
                    true
                )
            }
        }
    }

    /**
     * Here page selects the list type, not a page number. Without refresh, after two loaded pages
     * pageNumbers[page] is 2 and page 3 is requested.
     */
    override fun getRechargeData(page: Int, isRefresh: Boolean) {
        pendingJob?.cancel()
        pendingJob = launch {
            if (isRefresh) {
                clearPage(page)
            }
            val multiReq = MultiReqUtil(view)
            val historyPage = fetchPage(
                page,
                (pageNumbers[page] ?: 0) + 1,
                multiReq
            )
            multiReq.release()
            historyPage?.let {
                onPageLoaded(page, it.list)
                view.setRechargeData(
                    page,
                    insertDateHeaders(pageList[page]),
                    it.total ?: 0,
                    isRefresh
                )
            }
        }
    }

    /**
     * Sorts with PaymentHistoryComparator and adds a header bean (id "-1", titleType 1) before the
     * first item and before each item on a different day from the last header. For example, two
     * items on day A and one on day B give [header A, A1, A2, header B, B1]. A null list gives an
     * empty result.
     */
    private fun insertDateHeaders(list: List<PaymentHistoryListBean>?): ArrayList<PaymentHistoryListBean> {
        val res = ArrayList<PaymentHistoryListBean>()
        if (list == null) {
            return res
        }
        var lastTime: Long? = null
        val listSort = list.sortedWith(PaymentHistoryComparator())
        for (index in listSort.indices) {
            if (lastTime == null) {
                // A missing time counts as 0 here and in the day comparison below.
                lastTime = listSort[index].createTimeMillis ?: 0
                res.add(
                    PaymentHistoryListBean(
                        "-1",
                        createTimeMillis = listSort[index].createTimeMillis,
                        titleType = 1
                    )
                )
            }
            if (!TimeUtil.isSameDay(
                    lastTime!!,
                    listSort[index].createTimeMillis ?: 0)
            ) {
                lastTime = listSort[index].createTimeMillis
                res.add(
                    PaymentHistoryListBean(
                        "-1",
                        createTimeMillis = listSort[index].createTimeMillis,
                        titleType = 1
                    )
                )
            }
            // This changes the same bean objects that pageList holds, not copies.
            listSort[index].titleType=0
            res.add(listSort[index])
        }

        return res
    }

    private fun clearPage(page: Int) {
        pageNumbers.set(page, 0)
        // Clears the stored list in place rather than replacing it with a new one.
        val pages = pageList.get(page) ?: ArrayList<PaymentHistoryListBean>()
        pages.clear()
        pageList.set(page, pages)
    }

    private fun onPageLoaded(page: Int, list: ArrayList<PaymentHistoryListBean>?) {
        // The counter advances even when the returned list is null or empty.
        pageNumbers.set(page, (pageNumbers.get(page) ?: 0) + 1)
        list?.let {
            if (list.isNotEmpty()) {
                val pages = pageList.get(page) ?: ArrayList<PaymentHistoryListBean>()
                pages.addAll(list)
                pageList.set(page, pages)
            }
        }
    }

    private suspend fun fetchPage(
        page: Int,
        pageNumber: Int?,
        multiReq: MultiReqUtil
    ): PaymentHistoryBean? {
        // Requests 30 items per page; a null pageNumber is sent as 0.
        return multiReq.request(CallRequest(model.rechargeData(
            page,
            pageNumber ?: 0,
            30
        )))
    }
}
