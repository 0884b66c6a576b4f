/*
 * Recharge screen in MVP form. The presenter loads the recharge options and calls back into this
 * view to fill the list, set the adapter's recommend flag, show errors and toggle loading. Tapping
 * an option opens a payment sheet whose choice starts an Alipay or WeChat recharge through the
 * presenter. Event 291 shows a success dialog and asks the presenter for the wallet balance.
 */
package com.garrero.app.partPayment.activity.recharge

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.ToolbarHelper
import com.garrero.app.R
import com.garrero.app.dialog.LoadingDialog
import com.garrero.app.dialog.RechargeSuccessDialog
import com.garrero.app.dialog.bottomSheet.RechargeBottomSheetDialog
import com.garrero.app.partPayment.adapter.RechargePaymentAdapter
import com.garrero.app.partPayment.bean.RechargeBean
import com.garrero.app.partPayment.bean.RechargeListBean
import com.garrero.app.partPayment.mvp.contract.RechargeContract
import com.garrero.app.partPayment.mvp.presenter.RechargePresenterImpl
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseMVPActivity
import com.lib.libcommon.event.EventMessage
import kotlinx.android.synthetic.main.activity_recharge.*
import org.greenrobot.eventbus.Subscribe

/**
 * 充值: 选择金额 -> 选择支付方式 (微信/支付宝) -> 支付; 支付完成 (事件 291) 后提示并刷新余额
 */
class RechargeActivity : BaseMVPActivity<RechargeContract.Presenter>(), RechargeContract.View {
    /**
     * The adapter holds this same list, so it is refilled in place and then followed by
     * notifyDataSetChanged.
     */
    private val rechargeList = arrayListOf<RechargeListBean>()
    private val adapter by lazy { RechargePaymentAdapter(this, rechargeList) }
    private val loadingDialog by lazy { LoadingDialog(this, null, false) }
    private val payDialog by lazy { RechargeBottomSheetDialog() }
    private val successDialog by lazy { RechargeSuccessDialog(this) }

    init {
        // Set in init, during construction, so the presenter already exists when initView and
        // initData run.
        setPresenter(RechargePresenterImpl(this, coroutineContext))
    }

    override fun getLayoutId(): Int = R.layout.activity_recharge

    override fun getToolbar(): View = toolbar

    override fun initView() {
        ToolbarHelper(this).setRightButtonText(R.string.recharge)
        rvEvent.layoutManager = LinearLayoutManager(this)
        rvEvent.adapter = adapter
        // Each tap replaces the sheet's selectListener, so the sheet pays for the item tapped
        // last.
        adapter.listener = { item ->
            // RechargeBottomSheetDialog: 0 支付宝, 1 微信
            payDialog.selectListener = { type, _ ->
                if (type == 0) presenter.alipayRecharge(item.stringPrice ?: "") else presenter.wechatRecharge(item.stringPrice ?: "")
            }
            payDialog.show(supportFragmentManager, "recharge")
        }
    }

    override fun initData() = load()

    private fun load() {
        pageCover.showLoading(false)
        presenter.getChargeData()
    }

    override fun setFirstCharge(isFirstCharge: Boolean) {
        adapter.showRecommend = isFirstCharge
        adapter.notifyDataSetChanged()
    }

    override fun setChargeData(bean: RechargeBean) {
        rechargeList.clear()
        rechargeList.addAll(bean.rechargeList ?: emptyList())
        adapter.notifyDataSetChanged()
    }

    override fun paymentDataGot() {
        // isAdded avoids dismissing a sheet that is not currently added.
        if (payDialog.isAdded) payDialog.dismiss()
    }

    override fun loadingStart() = loadingDialog.show()

    override fun loadingEnd() {
        loadingDialog.dismiss()
        // Also hides the page cover shown by load.
        pageCover.hide()
    }

    override fun showError(type: Int, msg: String) {
        // A full-page retry cover appears only while the list is empty; once options are shown,
        // errors only show a toast.
        if (rechargeList.isEmpty()) pageCover.showNetError { load() } else ToastUtil.show(msg)
    }

    @Subscribe
    fun onEvent(event: EventMessage) {
        // 291: 支付完成
        if (event.code == 291) {
            successDialog.show()
            presenter.getWalletBalance(false)
        }
    }
}
