/*
 * Presenter for a change-password screen that sends requests through UserChangePassModel and
 * ReqUtil, then reports results through the view, toasts and EventMessage posts. Each of the four
 * request methods cancels the coroutine held in the shared pendingJob before launching its own, so
 * a new request supersedes one still running. A successful getCode starts a countdown driven by
 * the handler, with the remaining time kept by the view; checkCodeCoolDown resumes it and
 * onDestroy stops it.
 */
package com.garrero.app.partSetting.mvp.presenter

import android.os.Handler
import app.base.BasePresenter
import com.lib.libcommon.event.EventMessage
import com.lib.libcommon.network.request.CallRequest
import com.lib.libcommon.util.ViewUtils
import app.cache.AppCache
import app.setting.model.UserChangePassModel
import com.lib.framework.utils.ToastUtil
import com.garrero.app.R
import com.garrero.app.partSetting.mvp.contract.UserChangePassContract
import com.garrero.app.util.ReqUtil
import kotlin.coroutines.CoroutineContext

class UserChangePassPresenterImpl constructor(val view: UserChangePassContract.View, parentCoroutineContext: CoroutineContext) : BasePresenter(view, parentCoroutineContext),
        UserChangePassContract.Presenter {
    private val model: UserChangePassModel by lazy {
        UserChangePassModel()
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the presenter, so
     * every countdown run happens on that thread.
     */
    private val handler: Handler = Handler()

    // 倒计时期间每秒刷新获取验证码按钮
    private val checkCodeCountTask = object : Runnable {
        // Each run reads the remaining time from the view and never lowers it. With 60 left, the
        // button shows the formatted text, is disabled, and the task reposts itself in 1000 ms. At
        // 0, the button is re-enabled and the chain stops.
        override fun run() {
            if (view.getCodeTime() > 0) {
                view.setCodeBtn(ViewUtils.getFormatString(R.string.send_verification_code, view.getCodeTime()), false)
                handler.postDelayed(this, 1000L)
            } else {
                view.setCodeBtn(ViewUtils.getString(R.string.get_verify_code), true)
            }
        }
    }

    override fun getUserData() {
        AppCache.userCache.get()?.let {user ->
            user.userInfoBO?.let {userInfo ->
                view.setUserData(userInfo)
            }
        }
    }

    override fun getCaptcha(phone: String) {
        pendingJob?.let {ViewUtils.cancel(it)}
        pendingJob = ViewUtils.launch(this){
            // The view is updated only when the response carries a non-null image.
            ReqUtil.request(CallRequest(model.getCaptcha(phone)), view)?.image?.let{
                view.setCaptcha(it)
            }
        }
    }

    /**
     *  获取验证码
     */
    override fun getCode(phone: String, captcha: String?) {
        pendingJob?.let {ViewUtils.cancel(it)}
        pendingJob = ViewUtils.launch(this){
            ReqUtil.request(CallRequest(model.getForgetMsgCode(phone, captcha)), view, onError = {
                when(it.code) {
                    1001003010 -> {
                        getCaptcha(phone)
                        true
                    }
                    1001003009 -> {
                        ToastUtil.toast(R.string.toast_key_error)
                        getCaptcha(phone)
                        true
                    }
                    else -> false
                }
            })?.let {
                ToastUtil.toast(R.string.get_code_toast)
                EventMessage.post(EventMessage(263))
                view.setCodeTime(60L)
                // Clearing queued callbacks first keeps a single countdown chain. Two chains would
                // each refresh the button every second.
                handler.removeCallbacksAndMessages(null)
                handler.post(checkCodeCountTask)
            }
        }
    }

    override fun sendChangePass(phone: String, validateCode: String, newPassword: String) {
        pendingJob?.let {ViewUtils.cancel(it)}
        pendingJob = ViewUtils.launch(this){
            ReqUtil.request(CallRequest(model.changePass(phone, newPassword, validateCode)), view, onError = {
                when (it.code) {
                    // For this code, the server message is shown when present and event 277 is
                    // posted. Any other code returns false.
                    1000000007 -> {
                        it.message?.let {
                            ToastUtil.toast(it)
                        }
                        EventMessage.post(EventMessage(277))
                        true
                    }
                    else -> false
                }
            })?.let {
                // A response whose result is false still ends in the failure toast.
                if (it) {
                    ToastUtil.toast(R.string.toast_modify_succeed)
                    EventMessage.post(EventMessage(272))
                } else {
                    ToastUtil.toast(R.string.toast_modify_failed)
                }
            }
        }
    }

    override fun checkCode(phone: String, code: String) {
        pendingJob?.let {ViewUtils.cancel(it)}
        pendingJob = ViewUtils.launch(this){
            ReqUtil.request(CallRequest(model.checkCode(phone, code)), view)?.let{
                if(it){
                    // The phone and code travel with the event as map entries under "phone" and
                    // "code".
                    EventMessage.post(EventMessage(278, hashMapOf("phone" to phone, "code" to code)))
                } else {
                    ToastUtil.toast(R.string.toast_key_error)
                }
            }
        }
    }

    override fun checkCodeCoolDown() {
        if (view.getCodeTime() > 0) {
            // The chain restarts only while time remains, and the current time is written back to
            // the view first.
            view.setCodeTime(view.getCodeTime())
            handler.removeCallbacksAndMessages(null)
            handler.post(checkCodeCountTask)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes pending countdown runs so the task stops touching the view after destruction.
        handler.removeCallbacksAndMessages(null)
    }
}
