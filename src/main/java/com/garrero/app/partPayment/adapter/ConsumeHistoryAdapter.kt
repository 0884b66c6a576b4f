/*
 * Binds payment history beans into a recycler list that mixes two row kinds: month divider rows
 * and consumption record rows. getLayoutIndex picks each bean's layout from its titleType, and
 * onBindData fills the matching views using the same test, so the two must stay in step.
 */
package com.garrero.app.partPayment.adapter

import android.app.Activity
import android.widget.TextView
import com.lib.libcommon.base.BaseAdapter
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder
import com.garrero.app.R
import com.garrero.app.partPayment.bean.PaymentHistoryListBean
import com.lib.libcommon.util.ViewUtils
internal class ConsumeHistoryAdapter(act: Activity, list: List<PaymentHistoryListBean>) : BaseAdapter<Any?>(act, list, layoutIds) {

    companion object {
        val layoutIds = intArrayOf(
            R.layout.item_recycler_consume_history,
            R.layout.item_recycler_common_divider_month
        )
    }

    /**
     * Any nonzero titleType, such as 1, gives index 1, the month divider layout, and 0 gives index
     * 0. The cast throws if the list holds anything other than a PaymentHistoryListBean.
     */
    override fun getLayoutIndex(position: Int, item: Any?): Int {
        return (item as PaymentHistoryListBean).let {
            if (it.titleType != 0) 1 else 0
        }
    }

    override fun onBindData(holder: EasyRVHolder?, position: Int, viewItem: Any?) {
        viewItem as PaymentHistoryListBean

        if (viewItem.titleType != 0) {
            holder?.let {
                val tvDate = it.getView<TextView>(R.id.timeTitle)
                tvDate.text = ViewUtils.formatDate(
                    viewItem.createTimeMillis,
                    "yyyy-MM"
                )
            }
        } else holder?.let {
            val tvTitle = it.getView<TextView>(R.id.txtTitle)
            tvTitle.text = viewItem.consumeTypeString

            val tvDesc = it.getView<TextView>(R.id.txtDetail)
            // A missing description falls back to the noContent string resource, and a missing
            // yrMoney below shows "?".
            tvDesc.text = viewItem.consumeContent ?: ViewUtils.getString(R.string.noContent)

            val tvDate = it.getView<TextView>(R.id.txtTime)
            tvDate.text = ViewUtils.formatDate(
                viewItem.createTimeMillis,
                "MM-dd HH:mm"
            )

            val tvPrice = it.getView<TextView>(R.id.txtChange)
            tvPrice.text = viewItem.yrMoney?.let {
                ViewUtils.formatMoney(it)
            } ?: "?"
        }
    }
}
