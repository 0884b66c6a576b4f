/*
 * Declares how a points screen's presenter feeds its view: the point balance, quests and events,
 * plus actions to claim points by type and to exchange points for a price.
 */
package com.garrero.app.partPayment.mvp.contract

import com.lib.libcommon.base.BaseContract
import com.garrero.app.partPayment.bean.EventBean
import com.garrero.app.partPayment.bean.PointQuestBean

interface PointContract : BaseContract {
    interface View : BaseContract.View<Presenter> {
        fun setPoint(point: String)
        fun setQuest(listQuest: List<PointQuestBean>)
        fun setEvent(listEvent: List<EventBean>)
        /**
         * The empty default body lets views that never receive point and events together skip
         * implementing it.
         */
        fun setPointAndEvent(point: String, events: List<EventBean>) {}
    }

    interface Presenter : BaseContract.Presenter {
        fun getPoint()
        fun getQuest(needLoading: Boolean)
        fun receivePoint(type: Int)
        fun getPointPageData()
        fun exchangePoint(price: String)
    }

    companion object {
        const val EXCHANGE_ERROR = 4421
    }
}
