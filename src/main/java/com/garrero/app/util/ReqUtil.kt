package com.garrero.app.util

import com.lhxia.kotmvp.core.Model
import com.lib.libcommon.base.BaseContract
import com.lib.libcommon.network.request.ResponseWrapper

// 单个请求: 显示/隐藏加载, 处理结果码, onError 未处理(返回false)时 view.showError
object ReqUtil {

    suspend fun <T> request(req: Model.ModelRequest<ResponseWrapper<T>>, view: BaseContract.View<*>?, onError: ((ResponseWrapper<T>) -> Boolean)? = null, showLoading: Boolean = true): T? {
        val util = MultiReqUtil(view, showLoading = showLoading)
        val t = util.request(req, onError ?: { false })
        util.release()
        return t
    }

    suspend fun <T> request(request: Model.ModelRequest<ResponseWrapper<T>>, view: BaseContract.View<*>?, isShowLoading: Boolean, isSuccess: (ResponseWrapper<T>) -> Boolean): T? =
        request(request, view, isSuccess, isShowLoading)

    suspend fun <T> execute(req: Model.ModelRequest<ResponseWrapper<T>>, view: BaseContract.View<*>?, onError: ((ResponseWrapper<T>) -> Boolean)? = null, showLoading: Boolean = true): T? =
        request(req, view, onError, showLoading)
}
