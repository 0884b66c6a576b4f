/*
 * Runs the password-reset screen as the View half of a login presenter. A phone number arrives
 * through an EventBus message, and the presenter is then asked to check the code cooldown. Codes
 * are requested through SmsUtil, or through a captcha dialog whose typed text is sent along when
 * the presenter supplies an image. Cooldown deadlines are kept in AppCache.timestampMap keyed by
 * phone: setCodeTime writes them and getCodeTime reads them back. The complete button is enabled
 * only once a code is typed and the password has at least eight characters. Every request is
 * skipped while phone is still null.
 */
package com.garrero.app.partLogin.fragment

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import com.facebook.drawee.view.SimpleDraweeView
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseActivity
import com.lib.libcommon.base.BaseLazyMVPFragment
import com.garrero.app.R
import com.garrero.app.dialog.CaptchaDialog
import com.garrero.app.dialog.LoadingDialog
import com.garrero.app.partLogin.mvp.contract.LoginContract
import com.garrero.app.partLogin.mvp.presenter.LoginPresenterImpl
import com.garrero.app.util.EditTextUtil
import com.garrero.app.util.SmsUtil
import com.lib.libcommon.util.clearClick
import com.lib.libcommon.util.getString as formatString
import com.lib.libcommon.util.maskPhone
import com.lib.libcommon.util.setOnImeDone
import com.lib.libcommon.util.click as setThrottledClick
import com.lib.libcommon.util.setupToolbar
import com.lib.libcommon.event.EventMessage
import app.track.TrackAdapter
import app.cache.AppCache
import kotlinx.android.synthetic.main.fragment_login_find_pass_layout.*
import org.greenrobot.eventbus.Subscribe

class LoginFindPassFragment : BaseLazyMVPFragment<LoginContract.Presenter>(), LoginContract.View {

    override fun getLayoutId() = R.layout.fragment_login_find_pass_layout
    /**
     * Set only by the 262 event; while it is null, code requests and the reset submission silently
     * do nothing.
     */
    var phone: String? = null
    private val smsUtil: SmsUtil by lazy {
        // The first callback requests a code without captcha text; the second writes the received
        // text into the code field.
        SmsUtil(hostActivity() as BaseActivity, { _ ->
            phone?.let { presenter.getForgetPassCode(it, null) }
        },
                { text ->
                    inputCode.text = text
                })
    }
    private val captchaDialog: CaptchaDialog by lazy {
        CaptchaDialog(hostActivity()).apply {
            // The text typed into the captcha is sent with the code request, unlike the SmsUtil
            // path, which sends null.
            setClickListener { text ->
                phone?.let { presenter.getForgetPassCode(it, text) }
            }
        }
    }
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(hostActivity(), cancelable = false)
    }

    init {
        setPresenter(LoginPresenterImpl(this, coroutineContext))
    }

    override fun checkResult(check: Boolean) {

    }

    override fun isLazyLoadEnabled(): Boolean {
        return true
    }

    override fun loadData() {

    }

    override fun onFragmentTab(isVisible: Boolean) {
        val name = LoginFindPassFragment::class.java.name
        val message = "onFragmentTab(${javaClass.name}: Fragment, $name: String, $isVisible: Boolean)"
        if (TrackAdapter.isDebug) {
            Log.e("TrackAdapter", message)
        }
        if (isVisible) {
            TrackAdapter.pageTracker.onPageStart(name)
        } else {
            TrackAdapter.pageTracker.onPageEnd(name)
        }
    }

    override fun initView() {
        setupToolbar(toolbar, hostActivity())
        EditTextUtil.applyInputFilter(inputPass.editText)
        val inputWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                btnComplete.isEnabled = inputCode.text.isNotEmpty() && inputPass.text.length >= 8
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        }
        // One watcher on both fields, so editing either one re-evaluates the button state.
        inputCode.innerEditText.addTextChangedListener(inputWatcher)
        inputPass.innerEditText.addTextChangedListener(inputWatcher)
        btnComplete.setThrottledClick {
            phone?.let { phone ->
                presenter.sendForgetPass(phone, inputCode.text, inputPass.text)
            }
        }
        // Keyboard Done submits only when the conditions that enable the button are met.
        inputCode.editText.setOnImeDone {
            if (btnComplete.isEnabled) {
                btnComplete.callOnClick()
            }
        }
        btnCode.setThrottledClick { smsUtil.requestCode() }
    }

    override fun setCodeTime(time: Long) {
        phone?.let {
            // Stores an absolute deadline in milliseconds; for time = 60 at now = T it stores T +
            // 59999.
            AppCache.timestampMap[it] = System.currentTimeMillis() + time * 1000 - 1
        }
    }

    override fun getCodeTime(): Long {
        val nowtime = System.currentTimeMillis()
        // A phone with no entry yields 0 - now, a large negative value that the clamp below turns
        // into 0.
        val time = (phone?.let { AppCache.timestampMap[it] } ?: 0L) - nowtime
        // Integer division truncates toward zero: 59999 ms left reads as 59 seconds, and -500 ms
        // reads as 0.
        val result = time / 1000
        if (result >= 0) return result
        return 0
    }

    override fun setCodeBtn(string: String, enabled: Boolean) {
        btnCode.text = string
        if (enabled) {
            // The click handler is re-attached because the disabled branch removed it with
            // clearClick.
            btnCode.setThrottledClick { smsUtil.requestCode() }
            btnCode.isEnabled = true
        } else {
            btnCode.clearClick()
            btnCode.isEnabled = false
        }
    }

    override fun loadingStart() {
        loadingDialog.show()
    }

    override fun loadingEnd() {
        loadingDialog.dismiss()
    }

    override fun setCaptcha(base64: String) {
        // The base64 string is handed to the drawee as its image URI before the dialog is shown.
        captchaDialog.contentView.findViewById<SimpleDraweeView>(R.id.captchaImg).setImageURI(base64)
        captchaDialog.show()
    }

    override fun showError(code: Int, message: String) {
        ToastUtil.showToast(message)
    }

    override fun initData() {

    }

    @Subscribe
    fun onEvent(event: EventMessage) {
        when (event.code) {
            // 262 carries the phone number
            262 -> {
                val data = event.data as String
                phone = data
                txtSub.text = formatString(this, R.string.txt_phone_sub, arrayOf(data.maskPhone()))
                presenter.checkCodeCoolDown()
            }
            // Only re-checks the cooldown, reusing whatever phone is already stored.
            263 -> {
                presenter.checkCodeCoolDown()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
