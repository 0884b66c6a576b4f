/*
 * Builds the bookshelf reading-history list from locally stored history, and removes history
 * records on request. getHistoryList reads the local records newest first. It posts their ids to
 * historyRead to refresh each record's latest chapter and off-shelf flag. It then inserts
 * date-group header rows and hands the list to the view. delHistory removes ids from local
 * storage, saves it, and uses getWrapResultData to tell the view which rows to drop. Header rows
 * carry a titleType above zero.
 */
package com.garrero.app.partHome.mvp.presenter

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.garrero.app.partGeneral.bean.HistoryListBean
import com.garrero.app.partHome.api.HomeApiService
import com.garrero.app.partHome.bean.HistoryStatusBean
import com.garrero.app.partManga.bean.MangaDetailBean
import com.garrero.app.partHome.mvp.contract.BookshelfHistoryContract
import com.garrero.app.util.ReqUtil
import com.garrero.app.util.TimeUtil
import com.garrero.app.utilData.HistoryUtil
import app.ui.model.BookshelfHistoryModel
import com.lib.libcommon.network.request.CallRequest
import app.base.BasePresenter
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import kotlin.coroutines.CoroutineContext

/**
 * Description: 书架-历史
 */
class BookshelfHistoryPresenterImpl(
    private val view: BookshelfHistoryContract.View,
    parentCoroutineContext: CoroutineContext
) : BasePresenter(view, parentCoroutineContext),
    BookshelfHistoryContract.Presenter {
    private val model : BookshelfHistoryModel by lazy { BookshelfHistoryModel() }
    //获取历史列表
    override fun getHistoryList(){
        // Cancels an earlier load that is still pending, so a new call replaces it instead of
        // running alongside it.
        pendingJob?.cancel()
        pendingJob = launch {
            //获取历史列表
            val historyList=HistoryUtil.getHistoryBean().list
            // With no local history there is nothing to request, so the view gets an empty list
            // and no network call is made.
            if(historyList==null||historyList.isEmpty()){
                view.setHistoryList(emptyList())
                return@launch
            }
            val params: MutableList<Int> = mutableListOf()
            val mApiDataList: MutableList<HistoryListBean> = mutableListOf()
            //降序排列
            HistoryUtil.getHistoryBean().list?.sortedByDescending{it.readTime}?.forEach {
                // params and mApiDataList are filled in the same newest-first order, and the
                // header pass below walks mApiDataList in that order.
                params.add(it.id)
                mApiDataList.add(it)
            }
            //通过接口请求更新的数据
            val body = Gson().toJson(params)
            val json = GsonBuilder().setPrettyPrinting().create()
            // The id array is parsed back and re-serialized with pretty printing, so the body
            // carries the same JSON array with whitespace added.
            val je = JsonParser.parseString(body)
            val finalParams = json.toJson(je)
            val param = finalParams.toRequestBody("application/json; charset=utf-8".toMediaType())
            val apiRet = ReqUtil.request(
                CallRequest(HomeApiService.getInstance().historyRead(param)),
                view,
                { it.code == 1001006008 || it.code == 1001001012 },
                false
            )
            // When the request yields null, this call gives the view no list at all.
            if(apiRet!=null) {
                mApiDataList.forEach {
                    // apiRet is looked up by the id as a string; records missing from it keep
                    // their stored chapterNew and removed values.
                    val item: HistoryStatusBean? = apiRet[it.id.toString()]
                    if (item != null) {
                        it.chapterNew = item.newChapterSerialNum
                        // removed becomes 1 only when the returned shelfStatus equals
                        // MangaDetailBean.OFF_SHELF; a null status gives 0.
                        it.removed = if (null != item.shelfStatus && MangaDetailBean.OFF_SHELF == item.shelfStatus) 1 else 0
                    }
                }
                //整理数据,增加时间标题
                val wrapResultData: MutableList<HistoryListBean> = mutableListOf()
                // mOldTime holds the diff of the last header placed, and starting at
                // Long.MIN_VALUE lets the first record get a header.
                var mOldTime = Long.MIN_VALUE
                for (index in mApiDataList.indices) {
                    //当前日期和原本是同一天不处理
                    val diff = TimeUtil.diffDay(System.currentTimeMillis(), mApiDataList[index].readTime)
                    // A header is considered only when diff exceeds the last header's diff and
                    // that diff was below 2, so no header follows one placed for a diff of 2 or
                    // more. Example: diffs 0,0,1,5,9 give header 1, two records, header 2, one
                    // record, header 3, then the last two records.
                    if (diff > mOldTime && mOldTime < 2) {
                        //前后不一样处理
                        if (Int.MIN_VALUE > diff || -1L < diff) {
                            //今天
                            if (diff == 0L) {
                                // Each header type is added at most once, checked with any over
                                // the rows built so far.
                                if (!wrapResultData.any { item-> item.titleType == 1}) {
                                    val wrap0 = HistoryListBean(id = -1, titleType = 1)
                                    wrapResultData.add(wrap0)
                                }
                            } else if (diff == 1L) { //昨天
                                if (!wrapResultData.any { item-> item.titleType == 2}) {
                                    val wrap0 = HistoryListBean(id = -2, titleType = 2)
                                    wrapResultData.add(wrap0)
                                }
                            } else { //其他时间
                                if (!wrapResultData.any { item-> item.titleType == 3}) {
                                    val wrap0 = HistoryListBean(id = -3, titleType = 3)
                                    wrapResultData.add(wrap0)
                                }
                            }
                        } else {
                            //阅读时间晚于当前时间
                            if (!wrapResultData.any { item-> item.titleType == 999}) {
                                val wrap0 = HistoryListBean(id = -999, titleType = 999)
                                wrapResultData.add(wrap0)
                            }
                        }
                        mOldTime = diff
                    }
                    // Real records get titleType 0 so getWrapResultData can tell them from header
                    // rows.
                    mApiDataList[index].titleType = 0
                    wrapResultData.add(mApiDataList[index])
                }
                view.setHistoryList(wrapResultData)
            }
        }
    }
    //删除历史
    override fun delHistory(list: List<HistoryListBean>, delList: List<Int>){
        launch {
            // This job is not stored in pendingJob, so getHistoryList does not cancel it, and the
            // view hears back no sooner than half a second later.
            delay(500)
            //删除本地数据
            delList.forEach {
                //1、获取当前本地历史列表，2、找到当前id
                if (HistoryUtil.getHistoryBean().list == null) {
                    // A null list is replaced by an empty one, so the saved history holds a list
                    // afterwards.
                    HistoryUtil.getHistoryBean().list = ArrayList()
                }
                // Only the first record with a matching id is removed; ids that are not found are
                // ignored.
                HistoryUtil.getHistoryBean().list?.find{ s->return@find s.id == it}
                    ?.let { it1 ->
                        HistoryUtil.getHistoryBean().list?.remove(it1)
                    }
            }
            //更新所有历史
            HistoryUtil.saveHistory()
            // The view receives the rows to drop, not the rows that remain.
            view.delSuccess(getWrapResultData(list,delList))
        }
    }
    //检测删除之后日期标题下是否还有数据，没有就一并删除日期标题
    private fun getWrapResultData(list: List<HistoryListBean>, delList: List<Int>):MutableList<HistoryListBean>{
        // newList collects every row whose id is in delList plus each header left without records.
        // last tracks the most recent row that is not being deleted, because deleted rows return
        // early without updating it.
        var newList=mutableListOf<HistoryListBean> ()
        var last: HistoryListBean? =null
        list.forEachIndexed { index, item ->
            val lastBd = last
            // Two headers with only deleted rows between them mean the earlier header is now
            // empty, so it is added.
            if(lastBd != null && item.titleType>0 && lastBd.titleType>0){
                newList.add(lastBd)
            }else if (delList.contains(item.id)){
                newList.add(item)
                // Deleted rows that run to the end of the list also empty the header before them.
                // Example: in [H1, a, H2, b], deleting a gives [a, H1] and deleting b gives [b,
                // H2].
                if(lastBd != null && index==list.lastIndex && lastBd.titleType>0){
                    newList.add(lastBd)
                }
                return@forEachIndexed
            }
            last=item
        }
        return newList
    }
}
