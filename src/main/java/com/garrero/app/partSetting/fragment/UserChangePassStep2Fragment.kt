/*
 * Handles the second step of a password change: it collects the new password twice and sends it to
 * the presenter together with the phone and the verification code. The user does not enter phone
 * and code here; they arrive in an EventBus message with code 278, which also clears both password
 * fields. The input, save, loading and error parts of UserChangePassContract.View are used. The
 * code and captcha methods are empty, and getCodeTime always returns 0.
 */
package com.garrero.app.partSetting.fragment

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseLazyMVPFragment
import com.garrero.app.R
import com.garrero.app.dialog.LoadingDialog
import com.garrero.app.partGeneral.bean.UserInfoBean
import com.garrero.app.partSetting.mvp.contract.UserChangePassContract
import com.garrero.app.partSetting.mvp.presenter.UserChangePassPresenterImpl
import com.garrero.app.view.ClearBtnEditText
import com.lib.libcommon.util.debounceClick
import com.lib.libcommon.util.setOnImeDone as setEnterAction
import com.lib.libcommon.event.EventMessage
import org.greenrobot.eventbus.Subscribe

class UserChangePassStep2Fragment : BaseLazyMVPFragment<UserChangePassContract.Presenter>(), UserChangePassContract.View {
    /**
     * Both stay null until the 278 event arrives, and Save does nothing while either one is null.
     */
    private  var phone: String? = null
    private  var code: String? = null


    /**
     * Built as not cancelable; loadingEnd is what closes it.
     */
    private val loadingDialog by lazy { LoadingDialog(getHostActivity(), cancelable = false) }
    init {
        // The presenter is created at construction time, so it is ready before initView registers
        // the Save handler.
        presenter = UserChangePassPresenterImpl(this, coroutineContext)
    }

    override fun initView() {
        val listener = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Save is enabled only when both fields hold at least 8 characters. This watcher
                // does not check that the two match; the click handler does.
                requireView().findViewById<Button>(R.id.btnSave).isEnabled = requireView().findViewById<ClearBtnEditText>(R.id.inputPass).text.isNotEmpty() && requireView().findViewById<ClearBtnEditText>(R.id.inputPass).text.length >= 8 && requireView().findViewById<ClearBtnEditText>(R.id.inputPass2).text.isNotEmpty()
                        && requireView().findViewById<ClearBtnEditText>(R.id.inputPass2).text.length >= 8
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }

        // The same watcher is attached to both fields, so editing either one re-evaluates Save.
        requireView().findViewById<ClearBtnEditText>(R.id.inputPass).editText.addTextChangedListener(listener)
        requireView().findViewById<ClearBtnEditText>( R.id.inputPass2).editText.addTextChangedListener(listener)

        // The checks run in order. A mismatch shows a toast and stops. Next, a missing phone or
        // code stops without any message. Only then is the change sent. For example, "password1"
        // and "password2" both enable Save but end at the mismatch toast.
        debounceClick( requireView().findViewById(R.id.btnSave) ) {
            // 保存 点击
            if (requireView().findViewById<ClearBtnEditText>( R.id.inputPass).text != requireView().findViewById<ClearBtnEditText>( R.id.inputPass2).text) {
                ToastUtil.showRes(R.string.user_activity_pass_diff)
                return@debounceClick
            }

            if ((phone == null || code == null)) {
                return@debounceClick
            }

            presenter.sendChangePass(phone!!, code!!, requireView().findViewById<ClearBtnEditText>( R.id.inputPass).text!!)

        }
        // The done action on the second field triggers Save only while Save is enabled.
        requireView().findViewById<ClearBtnEditText>( R.id.inputPass2).editText.setEnterAction {
            if (requireView().findViewById<Button>(R.id.btnSave).isEnabled)
                requireView().findViewById<Button>(R.id.btnSave).callOnClick()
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



    @Subscribe
    fun onEvent(msg: EventMessage) = when (msg.code) {
        // msg.data is parsed into a map, and its "phone" and "code" entries replace the stored
        // values before both password fields are emptied.
        278 -> EventMessage.parse(msg.data).let{
            phone = it["phone"]
            code = it["code"]
            // 清空输入框
            requireView().findViewById<ClearBtnEditText>(R.id.inputPass).setText("")
            requireView().findViewById<ClearBtnEditText>(R.id.inputPass2).setText("")
        }
        else -> {}
    }
    override fun isEventBusEnabled() = true

    override fun getLayoutId(): Int {

        return R.layout.app_fragment_user_change_pass_step2

    }

    override fun loadData() {

    }

    override fun setCaptcha(base64: String) {
    }

    override fun setUserData(bean: UserInfoBean) {

    }

    override fun setCodeBtn(btnText: String, enable: Boolean) {

    }

    /**
     * Returns 0, so this step reports no code cool-down.
     */
    override fun getCodeTime(): Long {
        return 0L
    }

    override fun setCodeTime(time: Long) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyLoadFinished() {
    }
}
