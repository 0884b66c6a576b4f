/*
 * Drives the first step of a password change: it shows the cached phone number, lets the user
 * request an SMS code, and asks the presenter to check the code the user types. The presenter
 * reports back through the View methods, such as setUserData, setCaptcha, setCodeBtn and the
 * loading and error callbacks. Cool-down state lives in AppCache.timestampMap, keyed by phone.
 * setCodeTime writes it and getCodeTime reads it, so the state does not live in this fragment.
 * Sending or checking a code goes through phone?.let, so nothing is sent while phone is null.
 */
package com.garrero.app.partSetting.fragment

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.TextView
import app.cache.AppCache
import com.facebook.drawee.view.SimpleDraweeView
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseActivity
import com.lib.libcommon.base.BaseLazyMVPFragment
import com.garrero.app.R
import com.garrero.app.dialog.CaptchaDialog
import com.garrero.app.dialog.LoadingDialog
import com.garrero.app.partGeneral.bean.UserInfoBean
import com.garrero.app.partSetting.mvp.contract.UserChangePassContract
import com.garrero.app.partSetting.mvp.presenter.UserChangePassPresenterImpl
import com.garrero.app.util.SmsUtil
import com.garrero.app.view.ClearBtnEditText
import com.lib.libcommon.util.cancelDebounce
import com.lib.libcommon.util.debounceClick
import com.lib.libcommon.util.formatPhone
import com.lib.libcommon.util.setOnImeDone as setEnterAction
import com.lib.libcommon.event.EventMessage
import org.greenrobot.eventbus.Subscribe

class UserChangePassStep1Fragment : BaseLazyMVPFragment<UserChangePassContract.Presenter>(), UserChangePassContract.View {
    // 核心对象们,分别用以管理 当前页面的MVP的Presenter(Contract-P) 以及 验证码相关逻辑,窗口等
    private val smsUtil by lazy {
        // SmsUtil gets two callbacks: the first requests a code for phone with no captcha answer,
        // and the second writes the text it is given into the code field.
        SmsUtil(getHostActivity() as BaseActivity, {
            phone?.let { presenter.getCode(it,null) }
        }, {
            requireView().findViewById<ClearBtnEditText>(R.id.inputCode).setText(it)
        })
    }
    /**
     * When the user answers the captcha, the answer is passed as the second argument of getCode,
     * in place of the null that smsUtil passes.
     */
    private val captchaDialog by lazy {
        // 验证码 对话框
        CaptchaDialog(getHostActivity()).also { c ->
            c.setClickListener { code ->
                phone?.let { presenter.getCode(it, code) }
            }

        }
    }
    /**
     * Built as not cancelable, so the user cannot close it by hand; loadingEnd dismisses it.
     */
    private val loadingDialog by lazy { LoadingDialog(getHostActivity(), cancelable = false) }


    /**
     * The presenter is created when the fragment is constructed, using this fragment's
     * coroutineContext, so it already exists when initView and loadData run.
     */
    init {
        presenter = UserChangePassPresenterImpl(this, coroutineContext)
    }

    var phone: String? = null
    override fun initView() {
        // phone is read once here; if the cache holds nothing, the send and check actions below do
        // nothing.
        phone =  AppCache.phoneCache.get()
        // 输入监听 , 监听输入
        val listener = object : TextWatcher {
                // Next is enabled only while the code field holds at least one character.
                override fun afterTextChanged(s: Editable?) {
                    requireView().findViewById<Button>(R.id.btnNext).isEnabled = requireView().findViewById<ClearBtnEditText>(R.id.inputCode).text.isNotEmpty()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            }
            requireView().findViewById<ClearBtnEditText>(R.id.inputCode).editText.addTextChangedListener(listener)

            debounceClick(requireView().findViewById(R.id.btnNext)) {
                phone?.let {
                    presenter.checkCode(it,requireView().findViewById<ClearBtnEditText>(R.id.inputCode).text)
                }
            }
            // The keyboard's done action acts like tapping Next, but only while Next is enabled.
            requireView().findViewById<ClearBtnEditText>(R.id.inputCode).editText.setEnterAction {
                if (requireView().findViewById<Button>(R.id.btnNext).isEnabled)
                    requireView().findViewById<Button>(R.id.btnNext).callOnClick()
            }

            debounceClick(requireView().findViewById(R.id.btnCode)) {
                // 点击 发送验证码
                smsUtil.sendCode()
            }
    }

    override fun loadData() {

        presenter.getUserData()
    }

    /**
     * The bean is not read; the number shown comes from AppCache, and the cool-down check
     * refreshes the code button.
     */
    override fun setUserData(bean: UserInfoBean) {
        presenter.checkCodeCoolDown()
        requireView().findViewById<TextView>(R.id.textPhone).text = formatPhone(AppCache.phoneCache.get())

    }

    /**
     * The base64 string is given to the image view as its URI, then the captcha dialog is shown.
     */
    override fun setCaptcha(base64: String) {
        captchaDialog.contentView.findViewById<SimpleDraweeView>(R.id.captchaImg).setImageURI(base64)
        captchaDialog.show()

    }

    /**
     * Enabling registers the debounced send handler again; disabling calls cancelDebounce on the
     * button before turning it off.
     */
    override fun setCodeBtn(btnText: String, enable: Boolean) {
        requireView().findViewById<Button>(R.id.btnCode).text = btnText
        if (enable) {
            debounceClick(requireView().findViewById(R.id.btnCode)) {
                // 点击 发送验证码
                smsUtil.sendCode()
            }
            requireView().findViewById<Button>(R.id.btnCode).isEnabled = true
        } else {
            cancelDebounce(requireView().findViewById(R.id.btnCode))

            requireView().findViewById<Button>(R.id.btnCode).isEnabled = false
        }
    }

    override fun showError(errorCode: Int, message: String) {
        ToastUtil.show(message)
    }



    override fun loadingStart() {
            loadingDialog.show()

    }

    override fun loadingEnd() {
        loadingDialog.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Code 263 starts a fresh cool-down check; other codes are ignored.
     */
    @Subscribe
    fun onEvent(msg: EventMessage) = when (msg.code) {
        263 -> presenter.checkCodeCoolDown()
        else -> {}
    }

    /**
     * Returns the seconds left until the stored expiry for phone. It returns 0 when phone is null,
     * when there is no entry, or when the expiry has passed. For example, an expiry of 1,059,999
     * ms with now at 1,030,000 ms gives 29,999 / 1000 = 29.
     */
    override fun getCodeTime(): Long {
        return phone?.let {
            val timestamp = AppCache.timestampMap[it] ?: 0L
            (timestamp - System.currentTimeMillis()) / 1000
        }?.takeIf { it >= 0} ?: 0L
    }

    /**
     * Stores the expiry moment as now plus time seconds minus 1 ms. At now = 1,000,000 and time =
     * 60 it saves 1,059,999, which getCodeTime reads at once as 59.
     */
    override fun setCodeTime(time: Long) {
        phone?.let {
            AppCache.timestampMap[it] = System.currentTimeMillis() + 1000 * time - 1
        }
    }

    override fun isEventBusEnabled() = true
    override fun getLayoutId() = R.layout.app_fragment_user_change_pass_step1
    override fun onLazyLoadFinished() {
    }
}
