/*
 * Shows the about screen: the installed version name, plus contact and account details that the
 * presenter loads into aboutUs. The init block creates the presenter, initView wires the click
 * handlers, and initData calls getAboutUs. The presenter then reports through loadingStart,
 * loadingEnd, showError and setAboutUs, which drive the page cover and the text fields. The click
 * handlers read aboutUs, so they do nothing until setAboutUs has run.
 */
package com.garrero.app.partSetting.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseMVPActivity
import com.garrero.app.R
import com.garrero.app.partSetting.bean.AboutUsBean
import com.garrero.app.partSetting.mvp.contract.AboutUsContract
import com.garrero.app.partSetting.mvp.presenter.AboutUsPresenterImpl
import com.garrero.app.view.PageCoverView
import app.ui.ToolbarHelper
import app.util2.Navigator
import com.lib.libcommon.util.click
import com.lib.libcommon.util.copyToClipboard
import com.lib.libcommon.util.getString as formatString
class AboutUsActivity : BaseMVPActivity<AboutUsContract.Presenter>(),
    AboutUsContract.View {

    private var aboutUs : AboutUsBean?=null

    override fun getLayoutId(): Int =R.layout.activity_about_us

    override fun getToolbar(): View =findViewById<Toolbar>(R.id.toolbar)

    init {
        // Created in the constructor, so presenter exists before initData calls getAboutUs.
        presenter = AboutUsPresenterImpl(this,coroutineContext)
    }

    override fun initView() {
        ToolbarHelper(this)
            .setRightButtonText(2131755036)

        val textVersion = findViewById<TextView>(R.id.textVersion)
        // Falls back to the unknownVersion string when the package lookup throws or versionName is
        // null.
        textVersion.text = formatString(2131755037,
            try {
                packageManager.getPackageInfo(packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                null
            }?: getString(R.string.unknownVersion)
        )

        findViewById<RelativeLayout>(R.id.menuContact).click {
            // A null aboutUs or contactDetails skips the click entirely.
            aboutUs?.contactDetails?.let {item->
                try {
                    // Opens a mailto intent addressed to the contact text; any exception from
                    // startActivity falls into the catch below.
                    startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+item)))
                }
                catch (e: java.lang.Exception){
                    // No mail app available: copy the address instead
                    item.copyToClipboard()
                    ToastUtil.instance.show(getString(R.string.copied))
                }
            }
        }

        findViewById<RelativeLayout>(R.id.menuWeChat).click {
            // Only copies the account name; no intent is opened.
            aboutUs?.wechatOfficialAccount?.let {item->
                item.copyToClipboard()
                ToastUtil.instance.show(getString(R.string.copied))
            }
        }

        findViewById<TextView>(R.id.btnAgreement).click {  Navigator.openUserAgreement(this)  }

        findViewById<TextView>(R.id.btnPrivacy).click {  Navigator.openPrivacyPolicy(this)  }

        findViewById<PageCoverView>(R.id.pageCover).hide(false)
    }

    override fun initData() {  presenter.getAboutUs()  }

    /**
     * type and msg are ignored; the network error cover offers a retry that calls getAboutUs
     * again.
     */
    override fun showError(type: Int, msg: String) {
        findViewById<PageCoverView>(R.id.pageCover).showNetError { presenter.getAboutUs() }
    }

    override fun loadingEnd() {
        findViewById<PageCoverView>(R.id.pageCover).hide()
    }

    override fun loadingStart() {
        findViewById<PageCoverView>(R.id.pageCover).showLoading()
    }

    override fun setAboutUs(bean: AboutUsBean) {
        // Stored so the click handlers above read the latest details.
        aboutUs=bean
        findViewById<TextView>(R.id.txtContact).text=bean.contactDetails
        findViewById<TextView>(R.id.txtWechat).text=bean.wechatOfficialAccount
    }
}
