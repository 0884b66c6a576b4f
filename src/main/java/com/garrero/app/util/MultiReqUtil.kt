/*
 * Runs suspend requests for one view, showing the loading indicator once and collecting the last
 * unhandled failure. Each `request` call starts loading on its first use, then gets the response
 * and passes it to `handleResultCode`. That call returns data only for code 0, and for two special
 * codes it also clears the stored login state. Failures that the `onError` callback does not
 * handle are stored in `errorCode`/`errorMessage`. After the requests, `release` ends loading,
 * shows the stored error and detaches the view.
 */
package com.garrero.app.util

import android.content.Intent
import com.lhxia.kotmvp.core.Model
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseActivity
import com.lib.libcommon.base.BaseContract
import com.lib.libcommon.base.BaseFragment
import com.lib.libcommon.network.error.NetErrorType
import com.lib.libcommon.network.error.NetworkErrorException
import com.lib.libcommon.network.request.ResponseWrapper
import com.lib.libcommon.util.DataCacheUtil
import com.lib.libcommon.util.DataStringCacheUtil
import com.garrero.app.R
import com.garrero.app.partHome.activity.HomeActivity
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.utilData.HistoryUtil
import com.lib.libcommon.event.EventMessage
import app.base.ActivityStackManager
import com.lib.libcommon.util.ViewUtils
import app.util.CommonUtil
import app.cache.AppCache
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

/**
 * The default `errorListener` returns false, so every failure is recorded unless the caller passes
 * a listener that claims it.
 */
class MultiReqUtil(private var view: BaseContract.View<*>?,  val errorListener: (ResponseWrapper<*>) -> Boolean = {false}, private val showLoading: Boolean = true) {

    // Keeps `loadingStart` to one call across several requests until `release` resets it.
    private var loadingShown = false

    // The latest unhandled failure wins, because each one overwrites the values from earlier
    // requests.
    var errorCode: Int? = null
    var errorMessage: String? = null

    // Returns the response data, or null on any non-zero code, on null data, or on an exception.
    suspend fun <T> request(req: Model.ModelRequest<ResponseWrapper<T>>, onError: (ResponseWrapper<T>) -> Boolean = errorListener): T? {
        if (showLoading && !loadingShown) {
            view?.loadingStart()
            loadingShown = true
        }
        try {
            val response = req.getResp()
            val t = handleResultCode(view, response)
            // A code-0 response with null data also reaches here, so `onError` sees it as a
            // failure.
            if (t == null) {
                if (!onError(response)) {
                    errorCode = response.code ?: 0
                    errorMessage = response.message ?: ""
                }
            }
            return t
        } catch (e: Exception) {
            // `CancellationException` maps to null, so a cancelled coroutine records no error and
            // calls no `onError`.
            val response: ResponseWrapper<T>? = when(e) {
                is CancellationException -> null
                is NetworkErrorException ->  ResponseWrapper<T>(e.errorType.code, null, ViewUtils.getString(R.string.network_error))
                is SocketTimeoutException, is ConnectException -> ResponseWrapper<T>(NetErrorType.ERROR_NETWORK.code, null, ViewUtils.getString(R.string.network_error))
                else -> {
                    // An `UnknownHostException` gets the network code and message. Any other
                    // exception gets the unknown-error code and message.
                    ResponseWrapper<T>(if (e is UnknownHostException) NetErrorType.ERROR_NETWORK.code else NetErrorType.ERROR_UNKNOWN.code , null, ViewUtils.getString(if (e is UnknownHostException) R.string.network_error else R.string.unknown_error ))
                }
            }
            if (response!= null && !onError(response)) {
                errorCode = response.code ?: 0
                errorMessage = response.message ?: ""
            }

        }
        return null
    }

    // Call this after the requests. Loading ends only if it was enabled, and the error is shown
    // only when both the code and the message are set.
    fun release() {
            if (showLoading) {
                view?.loadingEnd()
                loadingShown = false
            }
            val code = errorCode
            val msg = errorMessage
            if (code != null && msg != null) {
                view?.showError(code, msg)
            }
            // After this, later requests and releases no longer touch any view.
            view = null
    }

    companion object {

        /**
         * Shared by every instance. The two special codes handled below still return null, so
         * callers treat them as failures.
         */
        private fun <T> handleResultCode(view: BaseContract.View<*>?, response: ResponseWrapper<T>): T? {
            if (response.code == 0) {
                return response.data
            } else if (response.code == 1001006008) {
                AppCache.userCache.cached = null
                DataCacheUtil.getKv().remove(AppCache.userCache.key)
                DataStringCacheUtil.getKv().remove(AppCache.tokenCache!!.key)
                DataStringCacheUtil.getKv().remove(AppCache.phoneCache!!.key)
                HistoryUtil.instance.mmkv.remove("history")
                HistoryUtil.instance.historyBean.list = arrayListOf()
                // notify listeners about the cleared login state
                EventMessage.send(EventMessage(275))
                EventMessage.send(EventMessage(258))


                if (view is BaseActivity) {
                    // Opens login only if reloading the user cache no longer yields `userInfoBO`.
                    if (AppCache.userCache.load()?.userInfoBO == null) {
                        view.startActivity(Intent(view, LoginActivity::class.java))
                    }
                }
                if (view is BaseFragment) {
                    if (view.getHostActivity() is BaseActivity) {
                        if (AppCache.userCache.load()?.userInfoBO == null) {
                            CommonUtil.startActivityOfClass(view.getHostActivity(), LoginActivity::class.java)
                        }
                    }
                }
            }
            else if (response.code == 1001001012) {
                // Shows a toast, clears the same state as above, then exits through
                // `ActivityStackManager` with `HomeActivity`.
                ToastUtil.show(R.string.user_disabled)
                AppCache.userCache.cached = null
                DataCacheUtil.getKv().remove(AppCache.userCache.key)
                DataStringCacheUtil.getKv().remove(AppCache.tokenCache!!.key)
                DataStringCacheUtil.getKv().remove(AppCache.phoneCache!!.key)
                HistoryUtil.instance.mmkv.remove("history")
                HistoryUtil.instance.historyBean.list = arrayListOf()
                // notify listeners about the cleared login state
                EventMessage.send(EventMessage(275))
                EventMessage.send(EventMessage(258))
                ActivityStackManager.instance.exitApp(HomeActivity::class.java)
            }
            return null
        }
    }
}
