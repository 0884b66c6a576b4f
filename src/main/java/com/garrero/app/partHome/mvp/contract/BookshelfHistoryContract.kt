/*
 * Pairs the bookshelf history view and presenter; deletion takes the current bean list plus the
 * ids to drop, and success reports back beans rather than ids.
 */
package com.garrero.app.partHome.mvp.contract

import com.lib.libcommon.base.BaseContract
import com.garrero.app.partGeneral.bean.HistoryListBean

interface BookshelfHistoryContract : BaseContract {
    interface View : BaseContract.View<Presenter> {
        fun setHistoryList(list: List<HistoryListBean>)
        fun delSuccess(listDel: List<HistoryListBean>)
    }

    interface Presenter : BaseContract.Presenter {
        fun getHistoryList()
        fun delHistory(oriList: List<HistoryListBean>, delIdList: List<Int>)
    }
}
