/*
 * Pairs the daily view and presenter: one presenter load call, answered by one view callback
 * carrying the daily cards.
 */
package com.garrero.app.partHome.mvp.contract

import com.lib.libcommon.base.BaseContract
import com.garrero.app.partHome.bean.DailyCardBean

/**
 * Title: DailyContract
 */
interface DailyContract : BaseContract {
    interface View : BaseContract.View<Presenter> {
        fun setDailyCard(list: List<DailyCardBean>)
    }

    interface Presenter : BaseContract.Presenter {
        fun getDailyCard()
    }
}
