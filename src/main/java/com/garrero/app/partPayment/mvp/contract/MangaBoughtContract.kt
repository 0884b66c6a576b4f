/*
 * Pairs a view that receives a page of bought manga with a presenter that loads it; isRefresh
 * marks whether the page restarts the list.
 */
package com.garrero.app.partPayment.mvp.contract

import com.lib.libcommon.base.BaseContract
import com.garrero.app.partPayment.bean.MangaBoughtBean

interface MangaBoughtContract : BaseContract {
    interface View : BaseContract.View<Presenter> {
        fun setMangaData(bean: MangaBoughtBean, isRefresh: Boolean)

    }

    interface Presenter : BaseContract.Presenter {
        fun getMangaData(isRefresh: Boolean)
    }
}
