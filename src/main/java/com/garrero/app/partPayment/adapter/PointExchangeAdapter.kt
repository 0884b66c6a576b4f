/*
 * Binds exchange options as rows that each show an amount and a price button. An option is enabled
 * only when the points balance covers its price. Tapping an enabled row checks only that option.
 * Every change the adapter makes to the checked flags is reported through listener.
 */
package com.garrero.app.partPayment.adapter

import android.app.Activity
import android.widget.Button
import android.widget.TextView

import com.lib.libcommon.base.BaseAdapter
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder
import com.garrero.app.R
import com.garrero.app.partPayment.bean.ExchangeBean

import com.lib.libcommon.util.click as clickWithInterval
import com.lib.libcommon.util.toDoubleOrDefault
import com.lib.libcommon.util.getString as formatResString
class PointExchangeAdapter(

        act: Activity,
        val exchanges: List<ExchangeBean>

): BaseAdapter<Any?>(act, exchanges, layoutIds) {

    /**
     * This is set by the activity from the balance event; it is parsed as a number at bind time.
     */
    var points: String? = null

    var listener: () -> Unit = {}

    override fun onBindData(holder: EasyRVHolder?, position: Int, item: Any?) {
        val bean = item as ExchangeBean
        holder?.let {
            it.getView<TextView>(R.id.txtAmount).text = formatResString(R.string._amount, bean.stringAmount ?: "")

            it.getView<Button>(R.id.button).tag = position

            val btnPrice = it.getView<Button>(R.id.button)
            // With points "500", the 500 option stays enabled because an equal price is allowed.
            // The 1000 option is disabled and unchecked, and listener runs so the activity can
            // disable its button.
            if (points.toDoubleOrDefault(0) < (bean.price ?: 0.0)) {
                btnPrice.isEnabled = false
                bean.checked = false
                listener()
            } else {
                btnPrice.isEnabled = true
            }
            btnPrice.isSelected = bean.checked

            btnPrice.tag = position
            btnPrice.text = formatResString(R.string._point, bean.stringPrice ?: "")
            // Taps fall through to the row handler below, which does the selection.
            btnPrice.isClickable = false

            //条目点击事件
            it.convertView.clickWithInterval { _ ->
                if (it.getView<Button>(R.id.button).isEnabled) {
                    //将列表中所有的.checked = false,只有当前点击到的支付为 checked = true
                    exchanges.forEachIndexed { index, exchangeBean ->
                        exchangeBean.checked = index == position
                    }
                    // The rebind redraws the selected state on every row.
                    notifyDataSetChanged()
                    listener()
                }
            }
        }

    }

    companion object {
        /**
         * This layout is passed to the base adapter in the constructor.
         */
        @JvmField
        val layoutIds = intArrayOf(R.layout.item_point_exchange)
    }
}
