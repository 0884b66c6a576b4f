/*
 * Shows the point balance and three fixed exchange options. initData asks the presenter for the
 * balance, which arrives through an EventBus message of type 294 rather than through setPoint.
 * That message stores the balance in the adapter and makes sure an option is checked. The adapter
 * disables options the balance cannot cover and calls back to enable or disable the button. The
 * button sends the checked option's price to presenter.exchangePoint.
 */
package com.garrero.app.partPayment.activity.point

import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lib.framework.BaseApplication
import com.lib.libcommon.base.BaseMVPActivity
import com.garrero.app.R
import com.garrero.app.dialog.LoadingDialog
import com.garrero.app.partPayment.adapter.PointExchangeAdapter
import com.garrero.app.partPayment.bean.EventBean
import com.garrero.app.partPayment.bean.ExchangeBean
import com.garrero.app.partPayment.bean.PointQuestBean
import com.garrero.app.partPayment.mvp.contract.PointContract
import com.garrero.app.partPayment.mvp.presenter.PointPresenterImpl

import kotlinx.android.synthetic.main.activity_point.*

import com.lib.libcommon.event.EventMessage
import app.ui.ToolbarHelper
import com.lib.libcommon.util.click as clickWithInterval
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.util.getString as getFormatString
import org.greenrobot.eventbus.Subscribe

class PointExchangeActivity: BaseMVPActivity<PointContract.Presenter>(), PointContract.View {

    init {
        // The presenter is built at construction, so it already exists when initView and initData
        // call it.
        presenter = PointPresenterImpl(this, coroutineContext)
    }

    /**
     * The adapter holds this same list, so checked flags it changes are seen by the listener
     * below. Amount equals price for each option, and the first option starts checked.
     */
    private val list = lazy {
        listOf(
                ExchangeBean(100.0, 100.0, true),
                ExchangeBean(500.0, 500.0, false),
                ExchangeBean(1000.0, 1000.0, false)
        )
    }

    override fun getLayoutId() = R.layout.activity_point

    override fun getToolbar(): View = toolbar

    override fun initView() {
        ToolbarHelper(this).setTitle(R.string.point_exchange)

        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter

        // The button is enabled only while some option is checked. The adapter calls this after a
        // row tap and after it unchecks an unaffordable option.
        adapter.listener = {
            button.isEnabled = list.value.firstOrNull { it.checked } != null
        }

        // Nothing is sent when no option is checked or the checked option has no stringPrice.
        button.clickWithInterval {
            adapter.exchanges.firstOrNull { it.checked }?.stringPrice?.let {
                presenter.exchangePoint(it)
            }
        }

    }

    override fun initData() {
        pageCover.hide(false)
        presenter.getPoint()
    }

    @Subscribe
    fun onEvent(messageEvent: EventMessage) { //响应事件
        // The data is the balance as a String, and null is shown as "0". If no option is checked,
        // index 0 is checked. The rebind then unchecks it again if the balance is below its price.
        if (messageEvent.type == 294) {
            pageCover.hide()
            txtPoint.text = getFormatString(R.string._point, messageEvent.data as String? ?: "0")
            adapter.points = messageEvent.data as String? ?: "0"
            if (adapter.exchanges.firstOrNull { it.checked } == null) {
                adapter.exchanges[0].checked = true
            }
            adapter.notifyDataSetChanged()
        }
    }

    override fun loadingStart() {
        // The dialog is skipped while the page cover is still visible over the screen.
        if (!pageCover.isShowing) {
            loadingDialog.value.show()
        }
    }

    override fun loadingEnd() {
        loadingDialog.value.dismiss()
        pageCover.hide()
    }

    override fun showError(type: Int, msg: String) {
        // Before this toast is shown, the previous one is cancelled so repeated taps do not queue
        // toasts. Any other code shows the error page, and its retry reloads through initData.
        if (type == 4421) { //该错误码仅弹出提示
            ToastUtil.toast?.cancel()
            ToastUtil.toast = Toast.makeText(BaseApplication.context, null, Toast.LENGTH_SHORT)
            ToastUtil.toast?.setText(R.string.tip_points_insufficient)
            ToastUtil.toast?.show()
        } else {
            pageCover.showError {
                pageCover.showLoading()
                initData()
            }
        }
    }

    private val adapter: PointExchangeAdapter by lazy {
        PointExchangeAdapter(this, list.value)
    }

    private val loadingDialog = lazy {
        LoadingDialog(this)
    }

    override fun useEventBus() = true

    /**
     * These contract callbacks do nothing on this screen; the balance reaches it through onEvent.
     */
    override fun setPointAndEvent(point: String, events: List<EventBean>) {

    }

    override fun setPoint(point: String) {}

    override fun setQuest(listQuest: List<PointQuestBean>) {}

    override fun setEvent(listEvent: List<EventBean>) {}
}
