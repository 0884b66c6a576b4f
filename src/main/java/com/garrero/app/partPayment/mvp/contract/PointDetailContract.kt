/*
 * Declares a point-history screen whose presenter loads record pages for one position, or for all
 * positions, and hands each position's list, total count and refresh flag to the view.
 */
package com.garrero.app.partPayment.mvp.contract

import com.lib.libcommon.base.BaseContract
import com.garrero.app.partPayment.bean.PointHistoryListBean

interface PointDetailContract : BaseContract {
    interface View : BaseContract.View<Presenter> {
        fun setPointData(position: Int, list: List<PointHistoryListBean>, count: Int, isRefresh: Boolean)
    }

    interface Presenter : BaseContract.Presenter {
        fun getPointData(position: Int, isRefresh: Boolean)
        fun getAllPointData()
    }
}
