/*
 * Runs the launch screen. On first start, when AppCache.firstStartCache is empty, it shows the
 * user agreement dialog, and otherwise it asks the presenter for splash data. setInfo fades in an
 * image when a URL is present and, after splashDelay, opens HomeActivity and finishes. showError
 * offers a retry that runs initData again, and forceUpdate shows an update dialog.
 */
package com.garrero.app.partSplash.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.lib.libcommon.base.BaseMVPActivity
import com.garrero.app.R
import com.garrero.app.dialog.UpdateDialog
import com.garrero.app.dialog.UserAgreementDialog
import com.garrero.app.dialog.UserAgreementConfirmClickListener
import com.garrero.app.partGeneral.bean.UpdateBean
import com.garrero.app.partHome.activity.HomeActivity
import com.garrero.app.partSplash.bean.SplashInfoBean
import com.garrero.app.partSplash.mvp.contract.SplashContract
import com.garrero.app.partSplash.mvp.presenter.SplashPresenterImpl
import com.garrero.app.util.AnimUtil
import com.lib.libcommon.util.ViewUtils
import app.base.ActivityStackManager
import app.cache.AppCache
import kotlinx.android.synthetic.main.activity_splash.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseMVPActivity<SplashContract.Presenter>(), SplashContract.View {
    override fun getLayoutId(): Int = R.layout.activity_splash

    /**
     * The presenter is built in the initializer with this activity's coroutineContext.
     */
    init { presenter = SplashPresenterImpl(this, coroutineContext) }

    /**
     * Milliseconds that setInfo waits before opening HomeActivity, counted from the setInfo call.
     */
    private var splashDelay: Long = 2000

    override fun initView() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this activity is not the root of its task, it closes at once so the splash does not
        // run over an existing stack.
        if (!isTaskRoot) {
            finish()
            return
        }
    }

    override fun initData() {
        if (AppCache.firstStartCache.get().isEmpty()) {//第一次启动
            val userAgreementDialog = UserAgreementDialog(this)
            // Confirming stores "used" and then calls initData again, which now takes the else
            // branch and requests splash data.
            ViewUtils.setClickListener(userAgreementDialog.rootView.findViewById<TextView>(R.id.confirmBtn), click = UserAgreementConfirmClickListener(userAgreementDialog, {
                AppCache.firstStartCache.set("used")
                initData()
            }))

            userAgreementDialog.show()

        } else {//正常进入
            presenter.getSplashData()
        }
    }

    override fun setInfo(splashInfo: SplashInfoBean?) {
        // With a null bean or null url there is no image and no fade, but navigation still follows
        // after the delay.
        splashInfo?.url?.let {
            ViewUtils.loadImage(imgSplash,it,imgSplash.measuredWidth,imgSplash.measuredHeight)
            AnimUtil.fadeView(contentRoot, 0f, 1f, 300)
        }
        launch {
            delay(splashDelay)
            startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
            finish()
        }
    }

    override fun showError(type: Int, msg: String) {
        // Retry hides the cover and reruns initData, so the first-start check runs again before
        // the request.
        pageCover.showNetError {
            pageCover.hide()
            initData()
        }
    }

    override fun loadingEnd() {
    }

    override fun loadingStart() {
    }

    /**
     * Back presses are ignored, so the splash cannot be left before navigation.
     */
    override fun onBackPressed() {}
    override fun forceUpdate(updateBean: UpdateBean) {
        UpdateDialog(this).also {
            it.setData(updateBean){
                ActivityStackManager.exitApp()
            }
        }.show()
    }

}
