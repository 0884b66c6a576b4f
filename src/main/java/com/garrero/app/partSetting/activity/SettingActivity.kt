/*
 * Runs the settings screen: it shows the cache size, the app version status and account-only
 * entries, and hands all work to a SettingPresenterImpl that answers through the View callbacks
 * below. initData asks for the cache size, which comes back in setCacheSize. The cache row asks
 * for a permission and only clears after setPermissionResult(true), the update row calls
 * checkUpdate and gets updateResult back, and logout goes through a confirmation dialog. The
 * screen closes itself when event code 258 arrives on the event bus.
 */
package com.garrero.app.partSetting.activity

import android.content.Intent
import android.view.View
import com.lib.libcommon.event.EventMessage
import app.ui.ToolbarHelper
import com.lib.libcommon.util.click as clickWithTrigger
import com.lib.libcommon.util.hide
import com.lib.libcommon.util.show
import app.cache.AppCache
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseMVPActivity
import com.garrero.app.R
import com.garrero.app.dialog.DefaultDialog
import com.garrero.app.dialog.LoadingDialog
import com.garrero.app.dialog.UpdateDialog
import com.garrero.app.partGeneral.bean.UpdateBean
import com.garrero.app.partSetting.mvp.contract.SettingContract
import com.garrero.app.partSetting.mvp.presenter.SettingPresenterImpl
import kotlinx.android.synthetic.main.activity_setting.*
import org.greenrobot.eventbus.Subscribe

class SettingActivity : BaseMVPActivity<SettingContract.Presenter>(), SettingContract.View {
    init {
        // The presenter is assigned during construction, so it already exists when lifecycle
        // methods such as initView or initData call into it.
        presenter = SettingPresenterImpl(this, coroutineContext)
    }

    private val updateDialog: UpdateDialog by lazy {
        UpdateDialog(this)
    }

    /**
     * The dialog is lazy, so it is built on first show; its listener only calls
     * presenter.logout(), and any result of the logout is left to the presenter.
     */
    private val logoutDialog: DefaultDialog by lazy {
        DefaultDialog(
            this,
            R.string.logoutNote,
            R.string.tips,
            R.string.confirm,
            R.string.cancel
        ).apply {
            setClickListener({
                presenter.logout()
            })
        }
    }

    /**
     * With cancelable = false, the user cannot close the dialog, so it stays up until loadingEnd
     * dismisses it.
     */
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this, cancelable = false)
    }

    /**
     * Code 258 is the only code handled and finishes the activity; other codes are ignored. This
     * subscriber only receives events because useEventBus returns true.
     */
    @Subscribe
    fun onEvent(event: EventMessage) {
        when (event.code) {
            258 -> {
                finish()
            }

        }
    }


    override fun getLayoutId() = R.layout.activity_setting

    override fun getToolbar(): View = toolbar


    override fun useEventBus(): Boolean = true

    override fun initData() {
        presenter.getCacheSize()
    }


    override fun initView() {
        ToolbarHelper(this).setRightButtonText(R.string.settingText)
        // This label is a placeholder until setCacheSize replaces it with the size the presenter
        // reports.
        cacheSize.setText(R.string.clearCache)
        // When no update info is cached, the notify icon and version text keep their layout
        // defaults until updateResult runs.
        AppCache.updateCache.get()?.run {
            if (isNeedUpdate) {
                iconNotify.show()
                versionStat.setText(R.string.versionHasNewNote)
            } else if (!isNeedUpdate) {
                iconNotify.hide()
                versionStat.setText(R.string.old_version)

            }

        }
        menuAccount.clickWithTrigger {
            startActivity(Intent(this, UserAccountSafetyActivity::class.java))
        }

        menuCache.clickWithTrigger {
            presenter.getPermission()
        }

        menuUpdate.clickWithTrigger {
            presenter.checkUpdate()
        }

        btnLogout.clickWithTrigger {
            logoutDialog.show()
        }
        // account entry and logout button are only visible when logged in
        AppCache.userCache.get()?.userInfoBO.let {
            val hasLogin = it != null
            menuAccount.apply {
                if (hasLogin) {
                    show()
                    menuLine.show()
                    btnLogout.show()
                } else {
                    hide()
                    menuLine.hide()
                    btnLogout.hide()
                }
            }
        }
    }

    /**
     * On denial nothing changes and the cache is not cleared; on success the label shows the
     * clearing text while the presenter clears.
     */
    override fun setPermissionResult(success: Boolean) {
        if (success) {
            cacheSize.setText(R.string.clearing)
            presenter.clearCache()
        }
    }

    override fun setCacheSize(size: String) {
        cacheSize.text = size
    }

    override fun showError(type: Int, msg: String) {
        ToastUtil.show(msg)

    }

    override fun loadingStart() {
        loadingDialog.show()
    }

    override fun loadingEnd() {
        loadingDialog.dismiss()
    }


    /**
     * Sets the same icon and text as the cached check in initView. On a new version it also fills
     * and shows the update dialog; the empty lambda adds no action of its own.
     */
    override fun updateResult(hasNew: Boolean, bean: UpdateBean) {
        if (hasNew) {
            iconNotify.show()
            versionStat.setText(R.string.versionHasNewNote)
            updateDialog.setData(bean) {}
            updateDialog.show()
        } else if (!hasNew) {
            iconNotify.hide()
            versionStat.setText(R.string.old_version)
        }
    }

}
