/*
 * Runs the password-login screen as a View of the login presenter. A phone number arrives through
 * EventBus message 262 and is shown masked in the subtitle. That number is sent with the typed
 * password when the login button is pressed, and nothing is sent while phone is null. The
 * code-related View methods do nothing here, and getCodeTime always reports 0, since this screen
 * never requests codes. A separate button posts event 260 to the bus and leaves the reaction to
 * its subscribers.
 */
package com.garrero.app.partLogin.fragment

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseLazyMVPFragment
import com.garrero.app.R
import com.garrero.app.dialog.LoadingDialog
import com.garrero.app.partLogin.mvp.contract.LoginContract
import com.garrero.app.partLogin.mvp.presenter.LoginPresenterImpl
import com.garrero.app.util.EditTextUtil
import com.lib.libcommon.util.getString as formatString
import com.lib.libcommon.util.maskPhone
import com.lib.libcommon.util.setOnImeDone
import com.lib.libcommon.util.click as setThrottledClick
import com.lib.libcommon.util.setupToolbar
import com.lib.libcommon.event.EventMessage
import app.track.TrackAdapter
import kotlinx.android.synthetic.main.fragment_login_pass_layout.*
import org.greenrobot.eventbus.Subscribe

class LoginPassFragment : BaseLazyMVPFragment<LoginContract.Presenter>(), LoginContract.View {

    override fun getLayoutId() = R.layout.fragment_login_pass_layout
    /**
     * Built lazily with cancelable = false, so the user cannot dismiss it; in this class only
     * loadingEnd closes it.
     */
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(hostActivity(), cancelable = false)
    }
    var phone: String? = null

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
        val name = LoginPassFragment::class.java.name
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
        inputPass.innerEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Login enables at eight or more characters; at seven it stays disabled.
                btnLogin.isEnabled = inputPass.editText.text.length >= 8
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        btnLogin.setThrottledClick {
            // Logs in with no code and the typed password, passing true as the last argument; a
            // null phone makes the click do nothing.
            phone?.let { phone ->
                presenter.sendLogin(phone, null, inputPass.text, true)
            }
        }
        // Keyboard Done triggers login only when the button is enabled, so the eight-character
        // rule also covers keyboard submission.
        inputPass.editText.setOnImeDone {
            if (btnLogin.isEnabled) {
                btnLogin.callOnClick()
            }
        }
        btnLoginByCode.setThrottledClick {
            EventMessage.post(EventMessage(260))
        }
    }

    override fun getCodeTime(): Long {
        // Always zero, so any cooldown check made through this View reports no remaining wait.
        return 0
    }

    override fun setCodeBtn(string: String, enabled: Boolean) {
    }

    override fun setCodeTime(time: Long) {
    }

    override fun loadingStart() {
        loadingDialog.show()
    }

    override fun loadingEnd() {
        loadingDialog.dismiss()
    }

    override fun setCaptcha(base64: String) {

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
                // Only the masked form is displayed; the full number is kept in phone for the
                // login request.
                txtSub.text = formatString(this, R.string.txt_phone_sub, arrayOf(data.maskPhone()))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
