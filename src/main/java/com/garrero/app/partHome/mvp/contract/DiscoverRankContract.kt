/*
 * Pairs the discover rank view and presenter: rank types arrive as one list and getRankList loads
 * one entry by position; every other View callback also takes a position, so loading, error and
 * paged results each name a single entry.
 */
package com.garrero.app.partHome.mvp.contract

import com.lib.libcommon.base.BaseContract
import com.garrero.app.partHome.bean.RankListBean
import com.garrero.app.partHome.bean.RankTypeBean

interface DiscoverRankContract : BaseContract {
    interface View : BaseContract.View<Presenter> {
        fun setRankType(list: List<RankTypeBean>)
        fun setRankList(position: Int, list: List<RankListBean>, total: Int, isRefresh: Boolean)
        fun loadingStart(position: Int)
        fun loadingEnd(position: Int)
        fun showError(position: Int, type: Int, msg: String)
    }

    interface Presenter : BaseContract.Presenter {
        fun getRankType()
        fun getRankList(position: Int, isRefresh: Boolean)
    }
}
