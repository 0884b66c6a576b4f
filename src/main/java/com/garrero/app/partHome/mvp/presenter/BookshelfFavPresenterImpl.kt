/*
 * Loads bookshelf favourites in pages of 100 and deletes them by id, reporting both to the view.
 * Fetches and deletions use separate jobs, so each new call cancels only an unfinished call of the
 * same kind.
 */
package com.garrero.app.partHome.mvp.presenter

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.lib.framework.utils.ToastUtil
import app.base.BasePresenter
import com.lib.libcommon.network.request.CallRequest
import com.garrero.app.R
import com.garrero.app.partGeneral.bean.ListReqBean
import com.garrero.app.partHome.api.HomeApiService
import com.garrero.app.partHome.mvp.contract.BookshelfFavContract
import com.garrero.app.util.ReqUtil
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import kotlin.coroutines.CoroutineContext

class BookshelfFavPresenterImpl(
    private val view: BookshelfFavContract.View,
    parentCoroutineContext: CoroutineContext
) : BasePresenter(view, parentCoroutineContext), BookshelfFavContract.Presenter {
    private var pageNo = 0
    private val reqBean by lazy {
        ListReqBean<Nothing>() // param stays null
    }

    override fun delFav(list: List<Int>) {
        pendingJob?.cancel()
        pendingJob = launch {
            // the id list is sent as pretty-printed JSON
            val gson = GsonBuilder().setPrettyPrinting().create()
            // Serialises the ids, parses them back and re-serialises them with pretty printing, so
            // [3, 7] goes out as a multi-line array.
            val json = Gson().toJson(list)
            val element = JsonParser.parseString(json)
            val prettyJson = gson.toJson(element)

            val resp = ReqUtil.request(
                CallRequest(
                    HomeApiService.createGet().delFav(
                        prettyJson.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                    )
                ),
                view,
                showLoading = false
            )
            // False shows the error toast; any other non-null result reports the original ids as
            // deleted; null does nothing.
            resp?.apply {
                if (resp != false) {
                    view.delSuccess(list)
                } else {
                    ToastUtil.show(R.string.home_error_3)
                }
            }
        }
    }

    override fun getFavList(isRefresh: Boolean) {
        job?.cancel()
        job = launch {
            if (isRefresh) {
                pageNo = 0
            }
            // After a refresh pageNo is 0, so page 1 is requested; once it arrives pageNo is 1 and
            // the next call asks for page 2.
            reqBean.pageNo = pageNo + 1
            reqBean.pageSize = 100

            val resp = ReqUtil.request(
                CallRequest(
                    HomeApiService.createGet().getFavList(
                        reqBean.toRequestBody()
                    )
                ),
                view,
                { it.code == 1001006008 || it.code == 1001001012 },
                false
            )
            resp?.apply {
                // A missing list or total becomes empty or zero.
                view.setFavList(list ?: emptyList(), total ?: 0, isRefresh)
                // Advanced only after a non-null response, so a failed load retries the same page
                // next time.
                pageNo++
            }
        }
    }
}
