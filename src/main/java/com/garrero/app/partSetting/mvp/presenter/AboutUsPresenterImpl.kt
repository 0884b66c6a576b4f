/*
 * Fetches the about-us data from a SettingModel through ReqUtil inside a coroutine and passes any
 * non-null result to the view.
 */
package com.garrero.app.partSetting.mvp.presenter

import com.garrero.app.partSetting.mvp.contract.AboutUsContract
import com.garrero.app.util.ReqUtil
import kotlinx.coroutines.launch
import app.base.BasePresenter
import com.lib.libcommon.network.request.CallRequest
import app.setting.model.SettingModel
import kotlin.coroutines.CoroutineContext

class AboutUsPresenterImpl(
    private val view: AboutUsContract.View,
    parentCoroutineContext: CoroutineContext
) : BasePresenter(view,parentCoroutineContext),AboutUsContract.Presenter{

    /**
     * Built on first use, so no model exists until a request is made.
     */
    private val model by lazy { SettingModel() }

    override fun getAboutUs() {
        // Cancelling the earlier job first means repeated calls leave only the latest request able
        // to update the view.
        pendingJob?.cancel()
        pendingJob = launch {
            val resp = ReqUtil.request(CallRequest(model.aboutUs()), view)
            // A null response leads to no view call.
            resp?.let {
                view.setAboutUs(it)
            }
        }
    }
}
