/*
 * Drives a screen of sorted, filtered manga lists: an initial load fetches the tag list and then
 * the first page, and later calls fetch pages for changed filters. Both public entry points cancel
 * the pending job before launching, so only the latest load keeps running. loadTagList fills
 * sortTagList, which loadMangaList reads to turn tag positions into ids. pageIndex and reqBean
 * keep paging state between calls.
 */
package com.garrero.app.partHome.mvp.presenter

import app.base.BasePresenter
import com.lib.libcommon.network.request.CallRequest
import app.ui.model.DiscoverSortModel
import com.garrero.app.partGeneral.bean.ListReqBean
import com.garrero.app.partHome.bean.MangaSortReqBean
import com.garrero.app.partHome.bean.SortTagBean
import com.garrero.app.partHome.mvp.contract.DiscoverSortContract
import com.garrero.app.util.ReqUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class DiscoverSortPresenterImpl(val view: DiscoverSortContract.View, parentCoroutineContext: CoroutineContext) : BasePresenter(view, parentCoroutineContext), DiscoverSortContract.Presenter {

    private val model by lazy { DiscoverSortModel() }
    private val sortTagList by lazy { arrayListOf<SortTagBean>() }
    private val reqBean by lazy { ListReqBean<MangaSortReqBean>() }
    /**
     * Counts pages loaded so far and advances only when a response comes back non-null.
     */
    private var pageIndex = 0

    private var lastViewTime = 0L

    override fun getAllData() {
        pendingJob?.cancel()
        pendingJob = launch {
            view.loadingStart()
            loadTagList()
            loadMangaList(true, null, null, null, null)
            view.loadingEnd()
        }
    }

    override fun getMangaList(
        isReset: Boolean,
        tagPosition: Int?,
        finishState: Int?,
        order: Int?,
        payType: Int?
    ) {
        pendingJob?.cancel()
        pendingJob = launch {
            // keep at least 700 ms between two list requests
            var diff = System.currentTimeMillis() - lastViewTime
            // Capping diff keeps the delay from going negative: 300 ms since the last request
            // gives a 400 ms wait, and 2 s gives none.
            if (diff>700) diff = 700
            delay(700-diff)
            lastViewTime = System.currentTimeMillis()
            view.loadingStart()
            loadMangaList(isReset, tagPosition, finishState, order, payType)
            view.loadingEnd()
        }

    }

    private suspend fun loadTagList() {
        val result = ReqUtil.request(CallRequest(model.getSortTag()), view, null, false)
        result?.let {
            sortTagList.clear()
            sortTagList.addAll(it)
            view.setTagList(it)
        }
    }

    private suspend fun loadMangaList(
        isReset: Boolean,
        tagPosition: Int?,
        finishState: Int?,
        order: Int?,
        payType: Int?
    ) {
        // After a reset pageNo is 1; otherwise it is the next page, so pageNo is 3 after two
        // loads.
        if (isReset) pageIndex = 0
        reqBean.pageNo = pageIndex + 1
        reqBean.pageSize = 27
        // A new bean is built on each call, so a null filter argument leaves that field at its
        // default instead of reusing the earlier filter.
        val bean = MangaSortReqBean()
        tagPosition?.let {
            when (it) {
                // Position n reads sortTagList[n-1]; out-of-range positions also clear the tag.
                0 -> bean.tagId = null
                else -> if (sortTagList.size > it - 1 && it >= 1) bean.tagId = sortTagList[it - 1].id
                else bean.tagId = null
            }

        }
        finishState?.let {
            when (it) {
                0 -> bean.serialFlag = null
                else -> bean.serialFlag = it
            }
        }
        order?.let {
            // Order 1 sets only isOrderByNewChapterUp, order 2 only isOrderByCollectNum, and any
            // other value popularity.
            bean.isOrderByPopularity = it != 1 && it != 2
            bean.isOrderByNewChapterUp = it == 1
            bean.isOrderByCollectNum = it == 2
        }
        payType?.let {
            when (it) {
                0 -> bean.payType = null
                else -> bean.payType = it
            }
        }
        reqBean.param = bean
        val result = ReqUtil.request(CallRequest(model.getSortMangaList(reqBean)), view, null, false)
        result?.let {
            // A failed request leaves pageIndex unchanged, so the same page is requested again; a
            // missing total is passed as Int.MAX_VALUE.
            pageIndex++
            view.setMangaList(it.list ?: emptyList(), it.total ?: Int.MAX_VALUE, isReset)
        }
    }
}
