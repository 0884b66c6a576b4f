/*
 * Runs the second step of phone registration. An event supplies the phone number, and the user can
 * then ask for an SMS code and submit it together with a password through the login presenter. The
 * presenter calls back into this view to show loading, errors, a captcha image and the code-button
 * state. It also reads and writes the code cool-down, which is kept in AppCache.timestampMap keyed
 * by phone number rather than inside the fragment. Until an event sets phone, every request for a
 * code and every submit does nothing.
 */
package com.garrero.app.partLogin.fragment

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.lib.libcommon.event.EventMessage
import com.lib.libcommon.util.ViewUtils
import app.track.TrackAdapter
import app.cache.AppCache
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
import com.garrero.app.view.ClearBtnEditText
import com.garrero.app.view.HidePassEditText
import org.greenrobot.eventbus.Subscribe

class LoginRegisterFragment : BaseLazyMVPFragment<LoginContract.Presenter>(), LoginContract.View {

    init {
        this.setPresenter(LoginPresenterImpl(this, coroutineContext))
    }

    private val loadingDialog by lazy {
        LoadingDialog(mActivity, cancelable = false)
    }

    /**
     * The first callback asks for a code with no captcha. The second writes the text SmsUtil
     * supplies into the code field.
     */
    private val smsUtil by lazy {
        SmsUtil(mActivity as BaseActivity,
            { phone?.let { number -> presenter.getRegisterCode(number, null) } },
            { txt -> this.requireView().findViewById<ClearBtnEditText>(R.id.inputCode).text = txt }
        )
    }

    private val captchaDialog by lazy {
        CaptchaDialog(mActivity).apply {
            // Asks for the code again, this time with the captcha text the user typed.
            this.setClickListener { code -> phone?.let { number -> this@LoginRegisterFragment.presenter.getRegisterCode(number, code) } }
        }
    }

    override fun onFragmentTab(isVisible: Boolean) {
        TrackAdapter.onFragmentTab(this, LoginRegisterFragment::class.java.name, isVisible)
    }

    /**
     * Stays null until event 262 arrives.
     */
    var phone: String? = null

    override fun isLazyLoadEnabled(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_phone_register
    }

    override fun initView() {
        ViewUtils.setupToolbar(requireView().findViewById<Toolbar>(R.id.toolbar), mActivity)
        this.requireView().findViewById<HidePassEditText>(R.id.inputPass)
            .editText.apply {
                EditTextUtil.configureEditText(this)
            }
        val inputWatcher: TextWatcher = object :
            TextWatcher {
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Both fields share this watcher, so editing either one re-checks both. A
                // 7-character password keeps Complete disabled even when a code is present.
                this@LoginRegisterFragment.requireView().findViewById<Button>(R.id.btnComplete).isEnabled = requireView().findViewById<ClearBtnEditText>(R.id.inputCode).text.isNotEmpty() && requireView().findViewById<HidePassEditText>(R.id.inputPass).text.length >= 8
            }
        }
        this.requireView().findViewById<ClearBtnEditText>(R.id.inputCode)
            .editText.addTextChangedListener(inputWatcher)
        this.requireView().findViewById<HidePassEditText>(R.id.inputPass)
            .editText.addTextChangedListener(inputWatcher)

        ViewUtils.setOnClick(this.requireView().findViewById<Button>(R.id.btnComplete)) {
            phone?.let { number ->
                presenter.sendRegister(number, this.requireView().findViewById<ClearBtnEditText>(R.id.inputCode).text, this.requireView().findViewById<HidePassEditText>(R.id.inputPass).text)
            }
        }

        // Checking isEnabled first means the keyboard's done action cannot get past the code and
        // length rules.
        ViewUtils.setOnImeDoneListener(this.requireView().findViewById<ClearBtnEditText>(R.id.inputCode).editText) {
            if (this@LoginRegisterFragment.requireView().findViewById<Button>(R.id.btnComplete).isEnabled) {
                this.requireView().findViewById<Button>(R.id.btnComplete).callOnClick()
            }
        }

        ViewUtils.setOnClick(this.requireView().findViewById<TextView>(R.id.btnCode)) {
            smsUtil.sendSms()
        }
    }

    override fun loadData() {

    }

    override fun onLazyDetach() {

    }

    @Subscribe
    fun onEvent(msg: EventMessage) {
        // 262 delivers the phone number to register, 263 only refreshes the code cool-down
        when (msg.code) {
            262 -> {
                phone = msg.data as String
                this.requireView().findViewById<TextView>(R.id.txtSub).text = ViewUtils.getFormattedString(this, R.string.common_14, ViewUtils.maskPhone(phone!!))
            }
            263 -> {
            }
            else -> return
        }
        // Only codes 262 and 263 reach this line, because every other code has already returned.
        presenter.checkCodeCoolDown()
    }

    override fun setCodeTime(time: Long) {
        // Stores an absolute expiry in milliseconds. With time 60 at moment T, the stored value is
        // T+59999, so getCodeTime reads 59 at once.
        phone?.apply { AppCache.timestampMap[phone!!] = System.currentTimeMillis() + time * 1000 - 1 }
    }

    override fun getCodeTime(): Long {
        val target = phone?.let { AppCache.timestampMap[it] } ?: 0L
        // Integer division truncates toward zero. Once the time has passed, or when no entry
        // exists (target 0), the result is zero or negative and is clamped to 0.
        val remain = (target - System.currentTimeMillis()) / 1000
        return if (remain >= 0L) remain else 0L
    }

    override fun setCodeBtn(string: String, enabled: Boolean) {
        this.requireView().findViewById<TextView>(R.id.btnCode).text = string
        // When disabled, the button loses its click handler and its enabled state together. When
        // enabled, both are restored.
        if (enabled) {
            ViewUtils.setOnClick(this.requireView().findViewById<TextView>(R.id.btnCode)) { smsUtil.sendSms() }
            this.requireView().findViewById<TextView>(R.id.btnCode).isEnabled = true
        } else {
            ViewUtils.removeOnClick(this.requireView().findViewById<TextView>(R.id.btnCode))
            this.requireView().findViewById<TextView>(R.id.btnCode).isEnabled = false
        }
    }

    override fun setCaptcha(base64: String) {
        // The base64 string is handed to the SimpleDraweeView as an image URI. The dialog is only
        // built the first time a captcha is needed.
        captchaDialog.contentView!!.findViewById<SimpleDraweeView>(R.id.captchaImg).setImageURI(base64)
        captchaDialog.show()
    }

    override fun showError(errCode: Int, errMsg: String) {
        // errCode is ignored; the user sees only the message.
        ToastUtil.short(errMsg)
    }

    override fun checkResult(b: Boolean) {

    }

    override fun loadingStart() {
        // The dialog was built non-cancelable, so it stays on screen until the presenter calls
        // loadingEnd.
        loadingDialog.show()
    }

    override fun loadingEnd() {
        loadingDialog.dismiss()
    }
}
