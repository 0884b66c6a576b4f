/*
 * Lists recharge packages, each with an amount line and a price button, and can also show a
 * recommendation line. Every button stores its bound position as its tag. The adapter is itself
 * the click listener: it uses that position to look up the bean in rechargeList and passes it to
 * listener. rechargeList is the same list given to BaseAdapter, so these lookups follow whatever
 * that list holds when the tap happens.
 */
package com.garrero.app.partPayment.adapter

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.lib.libcommon.base.BaseAdapter
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder
import com.garrero.app.R
import com.garrero.app.partPayment.bean.RechargeListBean
import com.lib.libcommon.util.ViewUtils
/** 支付充柠 显示适配 */
class RechargePaymentAdapter(act: Activity, val rechargeList: MutableList<RechargeListBean>): BaseAdapter<Any?>(act, rechargeList, layoutIds)
    , View.OnClickListener {
    companion object {
        @JvmField
        val layoutIds = intArrayOf(R.layout.item_recharge_amount)
    }

    /**
     * This flag is read only during binding, so changing it affects rows bound afterwards and not
     * rows already on screen.
     */
    var showRecommend = false

    /**
     * This is a no-op until it is replaced, and it receives the bean found by onClick.
     */
    var listener = { _: RechargeListBean -> }

    override fun onBindData(holder: EasyRVHolder?, position: Int, item: Any?) {
        val data = item as RechargeListBean
        holder?.let {
            (holder.findView(R.id.txtAmount) as TextView).text =
                ViewUtils.formatString(R.string.pay_bottom_recharge, data.stringAmount ?: "")

            (holder.findView(R.id.buttonRecharge) as Button).let { button ->
                button.tag = position
                button.text = ViewUtils.formatString(R.string.pay_recharge_type_x_price, data.stringPrice ?: "")
                // The position saved in the tag is the one from bind time, and onClick later uses
                // it as an index into rechargeList.
                button.setOnClickListener(this)
            }

            // The nullable cast on tv_recommend skips it when the layout lacks that view. When the
            // flag is false, both recommendation views are hidden so that recycled rows never keep
            // them visible.
            if (showRecommend) {
                (holder.findView(R.id.tv_recommend) as TextView?)?.let {
                    it.text = ViewUtils.formatString(R.string.pay_recharge_recommend, data.stringAmount ?: "")
                    ViewUtils.show(it)
                }

                // An isRecommend of null counts the same as false.
                if (data.isRecommend == true) ViewUtils.show(holder.findView(R.id.tv_recommend_title))
                else ViewUtils.hide(holder.findView(R.id.tv_recommend_title))
            } else {
                ViewUtils.hide(holder.findView(R.id.tv_recommend))
                ViewUtils.hide(holder.findView(R.id.tv_recommend_title))
            }
        }

    }

    override fun onClick(v: View?) {
        // Taps on views without a tag are ignored, while a tag that is not an Int throws at the
        // cast below.
        val tag = v?.tag ?: return
        val index = tag as Int
        // For example, the button bound at position 2 passes rechargeList[2].
        listener.invoke(rechargeList[index])
    }
}
