/*
 * Shows the account page: the formatted phone number from AppCache and a link to the password
 * change screen. initData asks the presenter for user data, which arrives in setUserData. Event
 * code 257 triggers the same refresh with the bean it carries. Its other contract callbacks do
 * nothing here.
 */
package com.garrero.app.partSetting.activity

import android.content.Intent
import android.view.View
import com.lib.libcommon.event.EventMessage
import app.ui.ToolbarHelper
import com.lib.libcommon.util.click as clickWithTrigger
import com.lib.libcommon.util.formatPhone
import app.cache.AppCache
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseMVPActivity
import com.garrero.app.R
import com.garrero.app.partGeneral.bean.UserInfoBean
import com.garrero.app.partSetting.mvp.contract.UserDataContract
import com.garrero.app.partSetting.mvp.presenter.UserDataPresenterImpl
import kotlinx.android.synthetic.main.activity_user_account.*
import org.greenrobot.eventbus.Subscribe

class UserAccountSafetyActivity : BaseMVPActivity<UserDataContract.Presenter>(),
    UserDataContract.View {
    init {
        presenter = UserDataPresenterImpl(this, coroutineContext)
    }

    @Subscribe
    fun onEvent(event: EventMessage) {
        when (event.code) {
            257 -> {
                // For code 257, event.data must be a UserInfoBean; any other type throws
                // ClassCastException here.
                setUserData(event.data as UserInfoBean)
            }

        }
    }

    override fun getLayoutId() = R.layout.activity_user_account

    override fun getToolbar(): View = toolbar


    override fun useEventBus(): Boolean = true

    override fun initData() {
        presenter.getUserData()
    }


    override fun initView() {
        ToolbarHelper(this).setRightButtonText(R.string.accountPass)

        menuPass.clickWithTrigger {
            startActivity(Intent(this, UserChangePassActivity::class.java))
        }
    }

    // shows the cached phone number, not one from the bean
    override fun setUserData(bean: UserInfoBean) {
        userPhone.text = formatPhone(AppCache.phoneCache.get())
    }


    /**
     * This screen leaves the avatar, permission, loading and picture callbacks of the shared
     * UserDataContract.View empty.
     */
    override fun setAvatarSuccess() {

    }

    override fun setPermissionResult(success: Boolean) {

    }

    override fun showError(type: Int, msg: String) {
        ToastUtil.show(msg)

    }

    override fun loadingStart() {

    }

    override fun loadingEnd() {
    }

    override fun picLoadingStart(type: Int, percent: Double) {

    }

    override fun picLoadingEnd() {

    }

}
