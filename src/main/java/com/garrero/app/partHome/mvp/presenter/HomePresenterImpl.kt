/*
 * Runs the home screen's network calls as coroutines on the presenter's scope, each passed to
 * ReqUtil.request without a loading indicator. Before launching, each method cancels its previous
 * job, so repeated calls keep only the latest request. shareSuccess and getTrial share the
 * inherited pendingJob, so starting one cancels the other. getTrial updates the cached user and
 * shows a toast, while sendStatistics uploads records not yet sent and marks them as sent when the
 * server answers with code 0.
 */
package com.garrero.app.partHome.mvp.presenter

import com.lib.framework.utils.ToastUtil
import com.garrero.app.R
import com.garrero.app.partHome.api.HomeApiService
import com.garrero.app.partHome.mvp.contract.HomeContract
import com.garrero.app.util.ReqUtil
import com.garrero.app.utilData.StatisticsUtil
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import app.base.BasePresenter
import app.cache.AppCache
import com.lib.libcommon.network.request.CallRequest
import app.ui.model.HomeModel
import com.lib.libcommon.util.ViewUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class HomePresenterImpl(private val homeView: HomeContract.View, parentCoroutineContext: CoroutineContext) :
    BasePresenter(homeView, parentCoroutineContext), HomeContract.Presenter {
    /**
     * The trailing date is the moment the request is built, formatted by ViewUtils.formatTime.
     */
    private var favReadJob: Job? = null
    private var statisticsJob: Job? = null
    private val model by lazy { HomeModel() }

    override fun sendFavRead(favId: Int, readStatus: Int, dateText: String) {
        favReadJob?.cancel()
        favReadJob = launch {
            val models = model
            val response = ReqUtil.request(
                request = CallRequest(
                    HomeApiService.create()
                        .sendFavRead(favId.toString(), readStatus, dateText, ViewUtils.formatTime(System.currentTimeMillis()))
                ),
                homeView,
                isShowLoading = false,
                isSuccess = { true }
            )
        }
    }

    override fun shareSuccess() {
        pendingJob?.cancel()
        pendingJob = launch {
            val models = model
            val response = ReqUtil.request(
                request = CallRequest(
                    HomeApiService.create()
                        .shareSuccess()
                ),
                homeView,
                isShowLoading = false,
                isSuccess = { true }
            )
        }
    }

    override fun getTrial() {
        pendingJob?.cancel()
        pendingJob = launch {
            val models = model
            val response = ReqUtil.request(
                request = CallRequest(
                    HomeApiService.create()
                        .getTrial()
                ),
                homeView,
                isShowLoading = false,
                isSuccess = { true }
            )
            // The toast shows R.string.success only when the response equals the string "true";
            // any other value, null included, shows R.string.failed.
            ToastUtil.show(
                when (response == "true") {
                    true -> {
                        homeView.setTrialSuccess()
                        //试用后更换缓存
                        AppCache.userCache.load()?.apply bean@{
                            userInfoBO?.apply {
                                freeBeginTimeMills = System.currentTimeMillis() //试用开始时间
                                isSevenFree = 1
                                AppCache.userCache.save(this@bean)
                            }
                        }
                        R.string.success
                    }

                    else -> R.string.failed
                }
            )
        }
    }

    override fun sendStatistics() {
        // If the stored list is null, or every item is already uploaded, the method returns
        // without starting or cancelling any job.
        val list = StatisticsUtil.instance.getStatisticsBean().list?.filter { !it.uploaded }
        if (list.isNullOrEmpty()) return
        statisticsJob?.cancel()
        statisticsJob = launch {
            val models = model
            // The list is turned into JSON, parsed back into a tree for ViewUtils.checkJson, then
            // printed again in pretty form as the request body.
            val gson = Gson().toJson(list)
            val prettyGson = GsonBuilder().setPrettyPrinting().create()
            val je = JsonParser.parseString(gson)
            ViewUtils.checkJson(je)
            val prettyJson = prettyGson.toJson(je)
            val response = ReqUtil.request(
                request = CallRequest(
                    HomeApiService.create().sendStatistic(prettyJson.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
                ),
                homeView,
                isShowLoading = false,
                isSuccess = {
                    if (it.code == 0) {
                        // filter builds a new list that holds the same objects as the stored bean,
                        // so setting the flags here changes the bean that is saved next.
                        list.forEach { it.uploaded = true }
                        StatisticsUtil.mmkv.put("statistics", StatisticsUtil.instance.getStatisticsBean())
                    }
                    true
                }
            )
        }
    }

    /**
     * Only the two jobs held in this class are cancelled here; pendingJob belongs to the base
     * class.
     */
    override fun onDestroy() {
        super.onDestroy()
        favReadJob?.cancel()
        statisticsJob?.cancel()
    }
}
