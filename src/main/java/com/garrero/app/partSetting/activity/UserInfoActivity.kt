/*
 * Shows the user's avatar, nickname and account id and lets the user change the avatar, working
 * with a presenter that calls back into this view. initData asks the presenter for the data, which
 * arrives through setUserData; an EventBus message with code 257 refreshes it too. Tapping the
 * avatar row asks the presenter for permission, and setPermissionResult then opens a single-image
 * picker with cropping. The picked file goes to presenter.setAvatar, and its progress and outcome
 * come back through the loading and toast callbacks.
 */
package com.garrero.app.partSetting.activity

import android.content.Intent
import android.view.View

import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseMVPActivity
import com.lib.libselectpic.OnSelectCompleteListener
import com.garrero.app.R
import com.garrero.app.dialog.LoadingDialog
import com.garrero.app.partGeneral.bean.UserInfoBean
import com.garrero.app.partSetting.mvp.contract.UserDataContract
import com.garrero.app.partSetting.mvp.presenter.UserDataPresenterImpl

import com.lib.libcommon.event.EventMessage
import app.ui.ToolbarHelper
import com.lib.libcommon.util.dp
import com.lib.libcommon.util.setClickDebounce as setDebouncedClickListener
import com.lib.libcommon.util.loadImage
import app.boxing.BoxingHelper

import java.io.File

import kotlinx.android.synthetic.main.activity_setting_user_info.*
import org.greenrobot.eventbus.Subscribe

class UserInfoActivity : BaseMVPActivity<UserDataContract.Presenter>(), UserDataContract.View {

    override fun getLayoutId(): Int
        = R.layout.activity_setting_user_info

    init {
        // The presenter is set at construction, so it already exists when initData and the click
        // handlers use it. It gets this activity as its view along with the activity's
        // coroutineContext.
        setPresenter(UserDataPresenterImpl(this, coroutineContext))
    }

    override fun clickEnabled() = true

    override fun getToolbar(): View = toolbar

    override fun initData() {
        presenter.getUserData()
    }

    override fun setUserData(data: UserInfoBean) {
        userAvatar.loadImage(data.avatarUrl, 44.dp, 44.dp)
        userName.text = data.nickName
        findViewById<android.widget.TextView>(R.id.userId).text = data.accountId
    }

    override fun initView() {
        ToolbarHelper(this).apply {
            setRightButtonText(R.string.menu_confirm)
        }

        // The avatar row does not open the picker itself; it waits for the presenter's permission
        // answer in setPermissionResult.
        menuAvatar.setDebouncedClickListener(action = {
            presenter.getPermission()
        })
        menuNickName.setDebouncedClickListener(action = {
            startActivity(Intent(this, UserChangeNickNameActivity::class.java))
        })
    }

    /**
     * The lazy delegate builds the dialog on first use, with this activity as its context. Because
     * cancelable is false, the user cannot dismiss it while work is running.
     */
    val loadingDialog: LoadingDialog by lazy { LoadingDialog(this, cancelable = false) }

    override fun loadingStart() {
        loadingDialog.setLoadingText(null)
        loadingDialog.show()
    }

    override fun loadingEnd() {
        loadingDialog.dismiss()
    }

    override fun picLoadingStart(step: Int, pro: Double) {
        // Progress callbacks can arrive many times, and the isShowing check stops show from being
        // called on each one. The step and pro values are not passed to the dialog.
        if (!loadingDialog.isShowing) {
            loadingDialog.show()
        }
    }

    override fun picLoadingEnd() {
        loadingDialog.dismiss()
    }

    @Subscribe
    fun onEvent(msg: EventMessage) {
        when (msg.code) {
            257 -> {
                // The payload is cast without a check, so a 257 message that does not carry a
                // UserInfoBean throws ClassCastException.
                setUserData(msg.data as UserInfoBean)
            }
        }
    }

    override fun setAvatarSuccess() {
        ToastUtil.show(R.string.setting_change_avatar_success)
    }

    /**
     * The error code is ignored; only the message text is shown.
     */
    override fun showError(code: Int, msg: String) {
        ToastUtil.show(msg)
    }

    override fun setPermissionResult(isPermitted: Boolean) {
        // When permission is denied, nothing happens here.
        if (isPermitted) {
            // maxCount = 1 with cropping asks for one image. Only the first path is used, and an
            // empty result is ignored.
            BoxingHelper.openPicker(this, 1615, onSelectCompleteListener = object : OnSelectCompleteListener {
                override fun onComplete(selectedRes: List<String>) {
                    if (selectedRes.isEmpty()) return
                    val file = File(selectedRes[0])
                    presenter.setAvatar(file)
                }
            }, maxCount = 1, isOneSelectedNeedCut = true)
        }
    }
}
