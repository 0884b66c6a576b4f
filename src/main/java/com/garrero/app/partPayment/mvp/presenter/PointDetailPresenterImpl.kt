/*
 * Pages point-history records for positions 0 and 1, keeping for each a count of completed
 * requests and every record loaded so far. Each load fetches the next page through a MultiReqUtil
 * and appends it. It then re-sorts the whole list and inserts a header item wherever the day
 * changes, before handing the list to the view. getPointData serves one position, while
 * getAllPointData resets and reloads both; each first cancels the pending load.
 */
package com.garrero.app.partPayment.mvp.presenter

import app.base.BasePresenter
import com.lib.libcommon.network.request.CallRequest
import app.wallet.comparator.PointHistoryComparator
import app.wallet.model.WalletModel
import com.garrero.app.partPayment.bean.PointHistoryBean
import com.garrero.app.partPayment.bean.PointHistoryListBean
import com.garrero.app.partPayment.mvp.contract.PointDetailContract
import com.garrero.app.util.MultiReqUtil
import com.garrero.app.util.TimeUtil
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class PointDetailPresenterImpl(
        val mBaseView: PointDetailContract.View,
        parentCoroutineContext: CoroutineContext
) : BasePresenter(mBaseView, parentCoroutineContext), PointDetailContract.Presenter {
    private val model by lazy { WalletModel() }
    /**
     * Completed requests per position; the next page number is this count plus one.
     */
    private val requestCountMap = hashMapOf(0 to 0, 1 to 0)
    /**
     * Records accumulated across pages per position, cleared on refresh.
     */
    private val listMap = hashMapOf<Int, ArrayList<PointHistoryListBean>>(0 to arrayListOf(), 1 to arrayListOf())

    override fun getPointData(position: Int, isRefresh: Boolean) {
        pendingJob?.cancel()
        pendingJob = launch {
            if (isRefresh) {
                // Clearing the count here makes the request below ask for page 1.
                resetData(position)
            }
            val util = MultiReqUtil(mBaseView)
            val pageNo = (requestCountMap[position] ?: 0) + 1
            val bean = getPointHistory(position, pageNo, util)
            util.release()

            bean?.let {
                addRecord(position, it.list)
                val list = getGroupByTime(listMap[position])
                mBaseView.setPointData(position, list, bean.total ?: 0, isRefresh)
            }
        }

    }

    override fun getAllPointData() {
        pendingJob?.cancel()
        pendingJob = launch {
            resetData(0)
            resetData(1)
            val util = MultiReqUtil(mBaseView)
            // Both positions are requested in turn through one shared util, and each is reported
            // only if its own response is non-null.
            val pageNo0 = (requestCountMap[0] ?: 0) + 1
            val bean = getPointHistory(0, pageNo0, util)
            val pageNo1 = (requestCountMap[1] ?: 0) + 1
            val bean1 = getPointHistory(1, pageNo1, util)
            util.release()
            bean?.let {
                addRecord(0, it.list)
                val list = getGroupByTime(listMap[0])
                mBaseView.setPointData(0, list, it.total ?: 0, true)
            }
            bean1?.let {
                addRecord(1, it.list)
                val list = getGroupByTime(listMap[1])
                mBaseView.setPointData(1, list, it.total ?: 0, true)
            }
        }
    }

    // Requests one page of point history of the given type
    suspend fun getPointHistory(position: Int, pageNo: Int?, util: MultiReqUtil): PointHistoryBean? {
        return util.request(CallRequest(model.getPointHistory(position, pageNo ?: 0)))
    }

    /**
     * Sorts a copy with PointHistoryComparator, then adds a header bean built with "-1" and
     * titleType 1 whenever a record's day differs from the current header's day. Records on days
     * A, A, B give header, A, A, header, B.
     */
    private fun getGroupByTime(entityList: ArrayList<PointHistoryListBean>?): ArrayList<PointHistoryListBean> {
        val groupedList = ArrayList<PointHistoryListBean>()
        entityList?.let {
            val compList = it.sortedWith(PointHistoryComparator())
            var currentMills: Long? = null
            for (index in compList.indices) {
                // The first record always opens a header; a missing time counts as 0 for
                // comparison.
                if (currentMills == null) {
                    currentMills = compList[index].updateTimeMills ?: 0
                    groupedList.add(PointHistoryListBean("-1", updateTimeMills = compList[index].updateTimeMills, titleType = 1))
                }
                if (TimeUtil.isSameDay(currentMills, compList[index].updateTimeMills ?: 0)) {

                } else {
                    currentMills = compList[index].updateTimeMills
                    groupedList.add(PointHistoryListBean("-1", updateTimeMills = compList[index].updateTimeMills, titleType = 1))
                }
                val item = compList[index]
                // The beans are shared with listMap, so this marks the stored records too.
                item.titleType = 0
                groupedList.add(item)
            }
        }
        return groupedList
    }

    private fun addRecord(position: Int, list: List<PointHistoryListBean>?) {
        // The count rises even for a null or empty page, so the next call moves on to the
        // following page.
        val requestCount = requestCountMap[position] ?: 0
        requestCountMap[position] = requestCount + 1
        list?.let {
            if (it.isNotEmpty()) {
                // listMap holds keys 0 and 1 from construction, so the fallback only applies to
                // other positions.
                val orderList = listMap[position] ?: arrayListOf()
                orderList.addAll(it)
                listMap[position] = orderList
            }
        }
    }

    private fun resetData(position: Int) {
        requestCountMap[position] = 0
        val orderList = listMap[position] ?: arrayListOf()
        orderList.clear()
        listMap[position] = orderList
    }
}
