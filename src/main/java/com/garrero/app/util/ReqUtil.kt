/*
 * Wraps one request in a throwaway MultiReqUtil, which is released after the request, and returns
 * the request's data.
 */
package com.garrero.app.util

import com.lhxia.kotmvp.core.Model
import com.lib.libcommon.base.BaseContract
import com.lib.libcommon.network.request.ResponseWrapper

// 单个请求: 显示/隐藏加载, 处理结果码, onError 未处理(返回false)时 view.showError
object ReqUtil {

    suspend fun <T> request(req: Model.ModelRequest<ResponseWrapper<T>>, view: BaseContract.View<*>?, onError: ((ResponseWrapper<T>) -> Boolean)? = null, showLoading: Boolean = true): T? {
        val util = MultiReqUtil(view, showLoading = showLoading)
        // Without onError, a handler that returns false is used, so errors fall through to the
        // view.
        val t = util.request(req, onError ?: { false })
        util.release()
        return t
    }

    // isSuccess 收到每个回答, 不论结果码: 失败时作 onError, 成功时收到结果码 0 与数据
    suspend fun <T> request(request: Model.ModelRequest<ResponseWrapper<T>>, view: BaseContract.View<*>?, isShowLoading: Boolean, isSuccess: (ResponseWrapper<T>) -> Boolean): T? =
        request(request, view, isSuccess, isShowLoading)?.also { isSuccess(ResponseWrapper(0, it, null)) }

    /**
     * Same as the first request overload, with the same defaults.
     */
    suspend fun <T> execute(req: Model.ModelRequest<ResponseWrapper<T>>, view: BaseContract.View<*>?, onError: ((ResponseWrapper<T>) -> Boolean)? = null, showLoading: Boolean = true): T? =
        request(req, view, onError, showLoading)
}
