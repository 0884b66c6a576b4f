/*
 * Edits the user's nickname. initData loads the current user data, and setUserData puts the
 * nickname into the input. A text watcher enables the complete button only once the text measures
 * at least 2. A tap sends the text to presenter.setNickName, with the non-cancelable loading
 * dialog shown between loadingStart and loadingEnd. Event code 257 closes the screen.
 */
package com.garrero.app.partSetting.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.lib.libcommon.event.EventMessage
import app.ui.ToolbarHelper
import com.lib.libcommon.util.click as clickWithTrigger
import com.lib.libcommon.util.setFilters
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseMVPActivity
import com.garrero.app.R
import com.garrero.app.dialog.LoadingDialog
import com.garrero.app.partGeneral.bean.UserInfoBean
import com.garrero.app.partSetting.mvp.contract.UserDataContract
import com.garrero.app.partSetting.mvp.presenter.UserDataPresenterImpl
import com.garrero.app.util.EditTextUtil
import kotlinx.android.synthetic.main.activity_user_nickname.*
import org.greenrobot.eventbus.Subscribe

class UserChangeNickNameActivity : BaseMVPActivity<UserDataContract.Presenter>(),
    UserDataContract.View {
    init {
        presenter = UserDataPresenterImpl(this, coroutineContext)
    }

    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this, cancelable = false)
    }

    @Subscribe
    fun onEvent(event: EventMessage) {
        when (event.code) {
            257 -> {
                // The same code 257 makes UserAccountSafetyActivity refresh its data, so one
                // posted event updates that page and closes this one.
                finish()
            }

        }
    }

    override fun getLayoutId() = R.layout.activity_user_nickname

    override fun getToolbar(): View = toolbar


    override fun useEventBus(): Boolean = true

    override fun initData() {
        presenter.getUserData()
    }


    override fun initView() {
        ToolbarHelper(this).setRightButtonText(R.string.accountUserName)
        setFilters(inputName.editText, arrayOf())
        setFilters(inputName.editText, arrayOf())
        inputName.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The length comes from EditTextUtil.TextLengthFilter.length. If that measure is 1
                // the button stays disabled, and at 2 or more it is enabled again.
                btnComplete.isEnabled = EditTextUtil.TextLengthFilter.length(s) >= 2
            }

        })
        btnComplete.clickWithTrigger {
            // The text goes to the presenter as it stands in the input, with no trimming or check
            // here.
            presenter.setNickName(inputName.text)
        }
    }

    override fun setUserData(bean: UserInfoBean) {
        // This replaces whatever the user has typed with the nickname from the bean.
        inputName.setText(bean.nickName)

    }


    override fun setAvatarSuccess() {
    }

    override fun setPermissionResult(success: Boolean) {

    }

    override fun showError(type: Int, msg: String) {
        ToastUtil.show(msg)

    }

    /**
     * Both loading calls use the lazy, non-cancelable dialog, so the user cannot leave it while
     * the presenter works.
     */
    override fun loadingStart() {
        loadingDialog.show()
    }

    override fun loadingEnd() {
        loadingDialog.dismiss()
    }

    override fun picLoadingStart(type: Int, percent: Double) {

    }

    override fun picLoadingEnd() {

    }

}
