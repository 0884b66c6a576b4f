/*
 * Shows recharge history as one mixed list of month headers and single top-up rows, with titleType
 * deciding which kind each bean is. getLayoutIndex and onBindData both read titleType. A bean with
 * titleType above zero becomes a yyyy-MM header, and one with zero becomes a row with its type,
 * its MM-dd HH:mm time and a "+amount" change.
 */
package com.garrero.app.partPayment.adapter

import android.app.Activity
import android.widget.TextView
import com.lib.libcommon.base.BaseAdapter
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder
import com.garrero.app.R
import com.garrero.app.partPayment.bean.PaymentHistoryListBean
import com.lib.libcommon.util.ViewUtils
/** 充柠历史记录适配器 */
class RechargeHistoryAdapter(act: Activity, list: MutableList<PaymentHistoryListBean>): BaseAdapter<Any?>(act, list, layoutIds) {

    companion object {
        @JvmField
        val layoutIds = intArrayOf(R.layout.item_recharge, R.layout.item_recharge_month_title)
    }

    /**
     * Returns a position in layoutIds, which is 1 (month title) when titleType > 0 and 0 (recharge
     * item) otherwise.
     */
    override fun getLayoutIndex(position: Int, item: Any?): Int {
        return if ((item as PaymentHistoryListBean).titleType > 0) 1 else 0
    }

    override fun onBindData(holder: EasyRVHolder?, position: Int, item: Any?) {
        val data = item as PaymentHistoryListBean
        // Only a titleType of exactly 0 binds the recharge row, and every other value binds
        // timeTitle.
        if (data.titleType == 0) {
            // A missing yrMoney renders as "+?"; otherwise the text is "+" followed by the
            // formatted amount.
            holder?.let {
                (holder.findView(R.id.txtTitle) as TextView).text = data.rechargeTypeString
                (holder.findView(R.id.txtTime) as TextView).text = ViewUtils.formatDate(data.createTimeMillis, "MM-dd HH:mm", null, 2)
                (holder.findView(R.id.txtChange) as TextView).text =
                    StringBuilder().append('+').append(data.yrMoney?.let { ViewUtils.formatMoney(it) } ?: "?").toString()

            }
        } else holder?.let {
            (holder.findView(R.id.timeTitle) as TextView).text = ViewUtils.formatDate(data.createTimeMillis, "yyyy-MM", null, 2)
        }
    }
}
