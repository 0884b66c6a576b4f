/*
 * Loads rank categories and paged rank lists for a view. getRankType fills rankTypeList, which
 * getRankList then indexes by tab position, so getRankType must run first. pageMap keeps a
 * per-position count of loaded pages. Both methods cancel the shared job before launching, so
 * starting one load aborts any load still running.
 */
package com.garrero.app.partHome.mvp.presenter

import com.garrero.app.partGeneral.bean.ListReqBean
import com.garrero.app.partHome.bean.MangaRankReqBean
import com.garrero.app.partHome.bean.RankTypeBean
import com.garrero.app.partHome.mvp.contract.DiscoverRankContract
import com.garrero.app.util.ReqUtil
import app.ui.model.RankModel
import app.base.BasePresenter
import com.lib.libcommon.network.request.CallRequest
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * @desc 排行榜 Presenter
 */
class DiscoverRankPresenterImpl(val view: DiscoverRankContract.View, parentCoroutineContext : CoroutineContext)
    : BasePresenter(view, parentCoroutineContext), DiscoverRankContract.Presenter {
    private val model by lazy{ RankModel() }

    /**
     * This list is empty until getRankType has run, so indexing it by position before then throws.
     */
    private val rankTypeList = arrayListOf<RankTypeBean>()

    //当前页
    private val pageMap = hashMapOf<Int, Int>()

    /**
     * @desc 刷新数据
     */
    override fun getRankList(position: Int, isRefresh: Boolean) {
        job?.cancel()
        job = launch {
            if(isRefresh) {
                pageMap[position] = 0
            }
            if(pageMap[position] == null) {
                pageMap[position] = 0
            }
            // Pages are 1-based, so a stored count of 0 asks for page 1 with 15 items.
            val reqData = ListReqBean((pageMap[position] ?: 0) + 1, 15, MangaRankReqBean(rankTypeList[position].id))
            // The error handler passes the error to the view and returns true. A null result skips
            // the success branch.
            ReqUtil.request(CallRequest(model.getRank()), view, {
                view.showError(position, it.code ?: -1, it.message ?: "")
                true
            }, false)?.let {
                view.loadingEnd(position)
                // The count grows only after success, so a failed load retries the same page.
                pageMap[position] = (pageMap[position] ?: 0) + 1
                view.setRankList(position,it,it.size,isRefresh)
            }
        }
    }

    /**
     * @desc 获取排行榜类型
     */
    override fun getRankType() {
        job?.cancel()
        job = launch {
            // This offers one fixed type, with id 11, and makes no network call.
            var typeList = listOf(RankTypeBean(11, "人气总榜"))

            rankTypeList.clear()
            rankTypeList.addAll(typeList)
            view.setRankType(typeList)
        }
    }
}
