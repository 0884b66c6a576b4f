/*
 * Runs the login-by-code screen: it learns the phone number from an event-bus message, requests
 * SMS codes through SmsUtil or the captcha dialog, and submits the entered code to the presenter.
 * The presenter drives the loading dialog, captcha image, code button and error toasts through the
 * View callbacks here. Cooldown expiry times are kept per phone number in AppCache.timestampMap,
 * written by setCodeTime and read by getCodeTime. Nothing is sent until a phone number has
 * arrived.
 */
package com.garrero.app.partLogin.fragment

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.facebook.drawee.view.SimpleDraweeView
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseActivity
import com.lib.libcommon.base.BaseLazyMVPFragment
import com.garrero.app.R
import com.garrero.app.dialog.CaptchaDialog
import com.garrero.app.dialog.LoadingDialog
import com.garrero.app.partLogin.mvp.contract.LoginContract
import com.garrero.app.partLogin.mvp.presenter.LoginPresenterImpl
import com.garrero.app.util.SmsUtil
import com.garrero.app.view.ClearBtnEditText
import com.lib.libcommon.event.EventMessage
import com.lib.libcommon.util.maskPhone as hidePhone
import com.lib.libcommon.util.onClick
import com.lib.libcommon.util.setOnImeDone as onDoneAction
import com.lib.libcommon.util.clearClick as removeClick
import com.lib.libcommon.util.setupToolbar
import com.lib.libcommon.util.getString as string
import app.track.TrackAdapter
import app.cache.AppCache
import org.greenrobot.eventbus.Subscribe

class LoginCodeFragment : BaseLazyMVPFragment<LoginContract.Presenter>(), LoginContract.View {

    /**
     * Stays null until event 262 arrives. While it is null, each code request or login is silently
     * skipped, and it also keys the cooldown map.
     */
    private var phoneNumber: String? = null

    /**
     * Built on first access, which happens in a click handler after the view exists. The first
     * callback requests a code for the current number with a null captcha; the second writes the
     * given string into the code input.
     */
    private val smsUtil by lazy {
        SmsUtil(mActivity as BaseActivity, {
            phoneNumber?.let { presenter.getLoginCode(it, null) }
        }, {
            view!!.findViewById<ClearBtnEditText>(R.id.inputCode).setText(it)
        })
    }

    /**
     * The dialog's listener repeats the code request, this time passing the captcha the user
     * typed.
     */
    private val captchaDialog by lazy {
        CaptchaDialog(mActivity).also {
            it.setClickListener { code ->
                phoneNumber?.let { presenter.getLoginCode(it, code) }
            }
        }
    }

    init {
        // Set in init so the presenter exists before any lifecycle callback uses it.
        presenter = LoginPresenterImpl(this, coroutineContext)
    }

    private val loadingDialog by lazy {
        LoadingDialog(mActivity, cancelable = false)
    }

    override fun isEventBusEnabled(): Boolean = true

    override fun getLayoutId(): Int {
        return 2131492959
    }

    override fun initView() {
        setupToolbar(view!!.findViewById<Toolbar>(R.id.toolbar), mActivity)
        view!!.findViewById<ClearBtnEditText>(R.id.inputCode).apply {
            // Keeps the login button disabled while the code input is empty. It reads the widget's
            // text rather than the Editable passed in.
            input.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    view!!.findViewById<Button>(R.id.btnLogin).isEnabled =
                        view!!.findViewById<ClearBtnEditText>(R.id.inputCode).text.isNotEmpty()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
        }
        view!!.findViewById<Button>(R.id.btnLogin).onClick {
            phoneNumber?.let { it ->
                presenter.sendLogin(it, view!!.findViewById<ClearBtnEditText>(R.id.inputCode).text, null, true)
            }

        }

        // The keyboard's done action reuses the login click only while the button is enabled, so
        // an empty code is never submitted this way.
        view!!.findViewById<ClearBtnEditText>(R.id.inputCode).editText.onDoneAction {
            if (view!!.findViewById<Button>(R.id.btnLogin).isEnabled) {
                view!!.findViewById<Button>(R.id.btnLogin).callOnClick()
            }
        }

        view!!.findViewById<TextView>(R.id.btnCode).onClick {
            smsUtil.sendCode()
        }

        view!!.findViewById<TextView>(R.id.btnLoginByPass).onClick {
            EventMessage.sendMessage(EventMessage(261))
        }
    }

    override fun initData() {
    }

    override fun loadingStart() {
        loadingDialog.show()
    }

    override fun loadingEnd() {
        loadingDialog.dismiss()
    }

    @Subscribe
    fun onEvent(event: EventMessage) {
        when (event.code) {
            262 -> {
                // Event 262 must carry a String. The subtitle shows the number in masked form.
                phoneNumber = event.data as String
                view!!.findViewById<TextView>(R.id.txtSub).text =
                    string(2131755214, phoneNumber!!.hidePhone())
            }
            263 -> {
                // only the cooldown is refreshed
            }
            else -> return
        }
        // Only events 262 and 263 reach this point, since every other code returns early.
        presenter.checkCodeCoolDown()
    }

    override fun setCaptcha(base64: String) {
        captchaDialog.contentView.findViewById<SimpleDraweeView>(R.id.captchaImg).setImageURI(
            base64
        )
        captchaDialog.show()
    }

    override fun setCodeTime(time: Long) {
        phoneNumber?.also {
            // Converts a cooldown in seconds to an absolute expiry in milliseconds. For example,
            // time 60 stores now + 59999.
            AppCache.timestampMap[it] = time * 1000 + System.currentTimeMillis() - 1
        }
    }

    // Remaining cooldown in seconds, never negative
    override fun getCodeTime(): Long {
        // With no stored entry the expiry counts as 0, so the difference is negative and 0 is
        // returned. Storing now + 59999 and reading it at once gives 59999 / 1000 = 59.
        val time = (phoneNumber?.let { AppCache.timestampMap[it] } ?: 0) - System.currentTimeMillis()
        return if (time / 1000 < 0) {
            0
        } else {
            time / 1000
        }
    }

    override fun setCodeBtn(text: String, enabled: Boolean) {
        view!!.findViewById<TextView>(R.id.btnCode).text = text
        // The listener is reattached here because the disabled branch removes it.
        if (enabled) {
            view!!.findViewById<TextView>(R.id.btnCode).onClick {
                smsUtil.sendCode()
            }
            view!!.findViewById<TextView>(R.id.btnCode).isEnabled = true
        } else {
            view!!.findViewById<TextView>(R.id.btnCode).removeClick()
            view!!.findViewById<TextView>(R.id.btnCode).isEnabled = false
        }
    }

    override fun checkResult(success: Boolean) {
    }

    override fun showError(code: Int, message: String) {
        ToastUtil.show(message)
    }

    override fun loadData() {

    }

    // Reports page visibility to the tracker
    override fun onFragmentTab(show: Boolean) {
        // Using the same class name for onPageStart and onPageEnd lets the tracker pair them.
        val name = javaClass.name
        val message = "onFragmentTab(${javaClass.name}: Fragment, $name: String, $show: Boolean)"
        if (TrackAdapter.debug) {
            Log.e("TrackAdapter", message)
        }
        if (show) {
            TrackAdapter.tracker.onPageStart(name)
        } else {
            TrackAdapter.tracker.onPageEnd(name)
        }
    }
}
