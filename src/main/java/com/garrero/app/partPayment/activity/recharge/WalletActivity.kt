/*
 * Shows the wallet balance and opens the points and recharge screens. initData shows the loading
 * cover and asks the presenter for data, which comes back through setData. An EventMessage of type
 * 292 carrying a WalletBalance updates the same text views. Only the android field of the balance
 * is read; txtIOS and txtPoint always get fixed formatted strings.
 */
package com.garrero.app.partPayment.activity.recharge

import android.content.Intent
import android.view.View
import com.lib.libcommon.base.BaseMVPActivity
import com.garrero.app.R
import com.garrero.app.partGeneral.bean.WalletBalance
import com.garrero.app.partPayment.activity.point.PointActivity
import com.garrero.app.partPayment.mvp.contract.WalletContract
import com.garrero.app.partPayment.mvp.presenter.WalletPresenterImpl
import kotlinx.android.synthetic.main.activity_wallet.*
import com.lib.libcommon.util.ViewUtils
import app.ui.ToolbarHelper
import com.lib.libcommon.event.EventMessage
import org.greenrobot.eventbus.Subscribe

class WalletActivity : BaseMVPActivity<WalletContract.Presenter>(), WalletContract.View {

    init {
        this.presenter = WalletPresenterImpl(this, coroutineContext)
    }

    @Subscribe
    fun onEvent(event: EventMessage) {
        // Other event types, or data that is not a WalletBalance, are dropped by the safe cast.
        if (event.type == 292) {
            (event.data as? WalletBalance)?.let { item ->
                txtWallet.text = ViewUtils.formatMoney(item.android)
                txtIOS.text = ViewUtils.formatString(this, R.string.balance_100)
                txtPoint.text = ViewUtils.formatString(this, R.string.exchange_money)
            }
        }
    }

    override fun setData(wallet: WalletBalance) {
        // The cover is hidden here rather than in loadingEnd, which does nothing, so it stays up
        // until data arrives or an error replaces it.
        pageCover.hide()
        txtWallet.text = ViewUtils.formatMoney(wallet.android)
        txtPoint.text = ViewUtils.formatString(this, R.string.exchange_money)
        txtIOS.text = ViewUtils.formatString(this, R.string.balance_100)
    }

    override fun shouldShowToolbar(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wallet
    }

    override fun getToolbar(): View {
        return toolbar
    }

    override fun initView() {
        ToolbarHelper(this)
            .setRightButtonText(R.string.exchange)

        //點數
        ViewUtils.setDebouncedClickListener(pointRoot) {
            startActivity(Intent(this, PointActivity::class.java))
        }

        //充值
        ViewUtils.setDebouncedClickListener(btnRecharge) {
            startActivity(Intent(this, RechargeActivity::class.java))
        }
    }

    override fun loadingStart() {
        pageCover.showLoading()
    }

    override fun loadingEnd() {}

    override fun initData() {
        pageCover.showLoading(false)
        presenter.getData()
    }

    override fun showError(type: Int, msg: String) {
        // The retry reruns initData, which shows the loading cover again and fetches again.
        pageCover.showNetError { initData() }
    }

}
