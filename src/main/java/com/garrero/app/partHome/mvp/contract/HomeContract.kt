/*
 * Pairs the home view and presenter: a trial request with its success callback, a string data
 * setter, plus calls for statistics, read reports and shares.
 */
package com.garrero.app.partHome.mvp.contract

import com.lib.libcommon.base.BaseContract

interface HomeContract : BaseContract {
    interface View : BaseContract.View<Presenter> {
        fun setData(info: String)
        fun setTrialSuccess()
    }

    interface Presenter : BaseContract.Presenter {
        fun getTrial()
        fun sendStatistics()
        fun sendFavRead(mangaId: Int, chapterId: Int, chapterName: String)
        fun shareSuccess()
    }
}
