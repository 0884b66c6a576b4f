/*
 * Lets the user enter a phone number on the login screen, and enables the login button only when
 * the number without spaces is 11 digits starting with 1 and then 3 to 9. Tapping login, or
 * pressing done while the button is enabled, sends that number to the presenter's checkPhone. The
 * checkResult view callback posts the registration flag and the number on the event bus, and the
 * loading and error callbacks show a dialog or a toast.
 */
package com.garrero.app.partLogin.fragment

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import com.lib.libcommon.event.EventMessage
import app.track.TrackAdapter
import com.lib.libcommon.util.click
import com.lib.libcommon.util.setOnImeDone as onEnterListener
import com.lib.libcommon.util.setupToolbar
import app.util2.Navigator
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseLazyMVPFragment
import com.garrero.app.R
import com.garrero.app.dialog.LoadingDialog
import com.garrero.app.partLogin.mvp.contract.LoginContract
import com.garrero.app.partLogin.mvp.presenter.LoginPresenterImpl
import com.garrero.app.util.EditTextUtil
import kotlinx.android.synthetic.main.fragment_login_phone.*
import java.util.regex.Pattern

//设置Fragment支持懒加载
class LoginPhoneFragment : BaseLazyMVPFragment<LoginContract.Presenter>(), LoginContract.View
{
    override fun getCodeTime(): Long = 0L
    override fun setCodeTime(time: Long) {}

    // Built lazily, so the dialog is created on the first loadingStart or loadingEnd call, after
    // the fragment has a host activity; it cannot be cancelled, so it stays up until loadingEnd
    // dismisses it.
    private val loadingDialog by lazy { LoadingDialog(hostActivity(), cancelable = false) }

    val phoneNumResultListener =   { isOK:Boolean, phoneNum:String -> }

    init {
        // Assigned during construction so the presenter already exists when initView wires the
        // login click to checkPhone.
        presenter = LoginPresenterImpl(this, coroutineContext)
    }

    override fun getLayoutId() = R.layout.fragment_login_phone

    // 跟踪该Page
    override fun onFragmentTab(isVisibleToUser: Boolean) {
        val pageName = LoginPhoneFragment::class.java.name
        TrackAdapter.onFragmentTab(this, pageName, isVisibleToUser)
        if (isVisibleToUser){
            TrackAdapter.onPageStart(pageName)
        }else{
            TrackAdapter.onPageEnd(pageName)
        }
    }

    override fun checkResult(isRegistered: Boolean) {
        EventMessage.apply {
            val phoneText = inputPhone.text
            val map = mapOf(
                    "isRegistered" to isRegistered, "phone" to phoneText.replace(" ", ""))
            val eventMessage = EventMessage(259, map)
            bus.post(eventMessage)
        }
    }

    override fun initData() {

    }

    override fun initListener() {
    }

    override fun initView() {
        toolbar.setupToolbar(hostActivity())

        // 输入框监听
        val phoneEdtx = inputPhone.editText
        // The limit counts every character in the field, spaces included, which is why each reader
        // of the text strips spaces first.
        phoneEdtx.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(13))
        phoneEdtx.inputType = InputType.TYPE_CLASS_PHONE // 数字键盘
        phoneEdtx.addTextChangedListener(EditTextUtil.FormatWatcher(phoneEdtx))

        inputPhone.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
            override fun afterTextChanged(s: Editable?) {
                val phoneText = inputPhone.text

                val phoneStr = phoneText.replace(" ", "");

                // Checked after every edit: "139 1234 5678" becomes "13912345678" and matches;
                // "12912345678" fails on the second digit, and a 10-digit number fails on length.
                btnLogin.isEnabled = phoneStr.isNotEmpty() &&
                        Pattern.compile("^1[3456789]\\d{9}$").matcher(phoneStr).matches()
            }
        })

        // 登录按钮点击
        btnLogin.click {
            // 校验是否注册
            val phoneText = inputPhone.text
            presenter.checkPhone(phoneText.replace(" ", ""))
        }

        // 键盘确认回车
        inputPhone.editText.onEnterListener {
            // Reusing the button's enabled state means the keyboard action cannot send a number
            // that failed the pattern check.
            if (btnLogin.isEnabled) {
                btnLogin.callOnClick()
            }
        }

        // 用户协议
        btnAgreement.click {
            Navigator.openUserAgreement(hostActivity())
        }

        // 隐私条约
        btnPrivacy.click {
            Navigator.openPrivacyPolicy(hostActivity())
        }

    }

    override fun setCaptcha(s: String) {
    }

    override fun setCodeBtn(txt: String, enabled: Boolean) {
    }

    override fun loadingEnd() {
        loadingDialog.dismiss()
    }

    override fun loadingStart() {
        loadingDialog.show()
    }

    override fun showError(code: Int, errorMsg: String) {
        ToastUtil.show(errorMsg)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
