/*
 * Loads the discover screen's banners, hot manga and new manga in coroutines and passes the
 * results to the view. Each public method cancels the previous pendingJob, launches a new one,
 * runs its requests through one MultiReqUtil and releases it before touching the view.
 * hotMangaList is kept between calls, and its ids are sent as exclusions on the next hot-manga
 * request.
 */
package com.garrero.app.partHome.mvp.presenter

import com.garrero.app.partHome.api.HomeApiService
import com.garrero.app.partHome.bean.BannerBean
import com.garrero.app.partHome.bean.HotMangaListBean
import com.garrero.app.partHome.mvp.contract.DiscoverHotContract
import com.garrero.app.util.MultiReqUtil
import app.base.BasePresenter
import com.lib.libcommon.network.request.CallRequest
import app.ui.model.DiscoverHotModel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class DiscoverHotPresenterImpl(private val view: DiscoverHotContract.View, parentCoroutineContext: CoroutineContext) : BasePresenter(view, parentCoroutineContext), DiscoverHotContract.Presenter {

    private val model by lazy { DiscoverHotModel() }

    /**
     * 热门漫画数组
     */
    private var hotMangaList: List<HotMangaListBean>? = null

    private suspend fun loadBanners(util: MultiReqUtil): List<BannerBean>? {
        // makes sure the lazily created model exists before the request
        model
        val call = HomeApiService.getInstance().getBanner()
        return util.request(req = CallRequest(call))
    }

    private suspend fun loadHotMangaList(util: MultiReqUtil): List<HotMangaListBean>? {
        // Entries with a null id are skipped and the rest go through toInt.
        val mangaIds: MutableList<Int> = mutableListOf()
        for (mangaHotItem in hotMangaList ?: listOf()) {
            val id = mangaHotItem.id
            if (id != null) {
                mangaIds.add(id.toInt())
            }
        }
        // makes sure the lazily created model exists before the request
        model
        var sb: StringBuilder? = null
        // Ids 3 and 7 give "3,7"; with no ids, excludeIds is sent as null rather than an empty
        // string.
        if (mangaIds.isNotEmpty()) {
            val builder = StringBuilder("")
            mangaIds.forEachIndexed { i, it ->
                if (i != 0) {
                    builder.append(",")
                }
                builder.append(it)
            }
            sb = builder
        }
        val call = HomeApiService.getInstance().getHotManga(
            excludeIds = sb?.toString(), pageSize = 6, pageFrom = null, pageTo = null
        )
        // Null when the request gives no response; otherwise the response's list.
        return util.request(req = CallRequest(call))?.list
    }

    override fun getAll() {
        pendingJob?.cancel()
        pendingJob = launch {
            val util = MultiReqUtil(view)
            val bannerList = loadBanners(util = util)
            // Stored before the new-manga request, so it changes even when the view is not updated
            // below.
            hotMangaList = loadHotMangaList(util = util)
            // makes sure the lazily created model exists before the request
            model
            val newMangaList = util.request(CallRequest(HomeApiService.getInstance().getNewManga()))
            // Called only after all three requests have finished.
            util.release()
            bannerList.let { banners ->
                hotMangaList.let { hotMangas ->
                    if (!banners.isNullOrEmpty() && !hotMangas.isNullOrEmpty() && !newMangaList.isNullOrEmpty()) {
                        view.setBannerList(banners)
                        view.setHotMangaList(hotMangas)
                        view.setNewMangaList(newMangaList)
                    }
                }
            }
        }
    }

    override fun getBannerData() {
        pendingJob?.cancel()
        pendingJob = launch {
            val util = MultiReqUtil(view)
            val bannerList = loadBanners(util = util)
            util.release()
            // An empty list still reaches the view here, unlike in getAll.
            if (bannerList != null) view.setBannerList(bannerList)
        }
    }

    override fun getHotMangaListData() {
        pendingJob?.cancel()
        pendingJob = launch {
            val util = MultiReqUtil(view)
            hotMangaList = loadHotMangaList(util = util)
            util.release()
            // A null result keeps the view unchanged but still clears the stored list.
            if (hotMangaList != null) view.setHotMangaList(hotMangaList!!)
        }
    }

}
