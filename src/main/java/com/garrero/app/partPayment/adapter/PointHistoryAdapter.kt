/*
 * Binds point history beans into a recycler list of month divider rows and point change rows,
 * choosing the row kind from titleType in both getLayoutIndex and onBindData. historyType is fixed
 * for the adapter's life and only changes how the amount is shown. Both branches bind the same
 * title and time fields from sourceString and updateTimeMills.
 */
package com.garrero.app.partPayment.adapter

import android.app.Activity
import android.widget.TextView
import com.lib.libcommon.base.BaseAdapter
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder
import com.garrero.app.R
import com.garrero.app.partPayment.bean.PointHistoryListBean
import com.lib.libcommon.util.ViewUtils
internal class PointHistoryAdapter(
    act: Activity,
    list: List<PointHistoryListBean>,
    private val historyType: Int
) : BaseAdapter<Any?>(act, list, layoutIds) {

    companion object {
        val layoutIds = intArrayOf(
            R.layout.item_recycler_point_history,
            R.layout.item_recycler_common_divider_month
        )
    }

    /**
     * A nonzero titleType selects layout index 1, the month divider, and 0 selects the point
     * record layout. Any other item type makes the cast throw.
     */
    override fun getLayoutIndex(position: Int, item: Any?): Int {
        return (item as PointHistoryListBean).let {
            if (it.titleType != 0) 1 else 0
        }
    }

    override fun onBindData(holder: EasyRVHolder?, position: Int, viewItem: Any?) {
        viewItem as PointHistoryListBean

        if (viewItem.titleType != 0) {
            holder?.let {
                val tvDate = it.getView<TextView>(R.id.timeTitle)
                // Divider rows show only the year and month of updateTimeMills.
                tvDate.text = ViewUtils.formatDate(
                    viewItem.updateTimeMills,
                    "yyyy-MM"
                )
            }
        }
        else holder?.let {
            // type 0 shows the change with a leading plus sign
            when (historyType) {
                0 -> {
                    val tvTitle = it.getView<TextView>(R.id.txtTitle)
                    tvTitle.text = viewItem.sourceString

                    val tvDate = it.getView<TextView>(R.id.txtTime)
                    tvDate.text = ViewUtils.formatDate(
                        viewItem.updateTimeMills,
                        "MM-dd HH:mm"
                    )

                    val tvPrice = it.getView<TextView>(R.id.txtChange)
                    // With historyType 0, an rdMoney of null shows "+?"; otherwise the formatted
                    // amount gets the plus prefix.
                    tvPrice.text = "+${
                        viewItem.rdMoney?.let {
                            ViewUtils.formatMoney(it)
                        } ?: "?"
                    }"
                }

                else -> {
                    val tvTitle = it.getView<TextView>(R.id.txtTitle)
                    tvTitle.text = viewItem.sourceString

                    val tvDate = it.getView<TextView>(R.id.txtTime)
                    tvDate.text = ViewUtils.formatDate(
                        viewItem.updateTimeMills,
                        "MM-dd HH:mm"
                    )

                    val tvPrice = it.getView<TextView>(R.id.txtChange)
                    // Every historyType other than 0 shows the formatted amount as it is, or "?"
                    // when rdMoney is null.
                    tvPrice.text = viewItem.rdMoney?.let {
                        ViewUtils.formatMoney(it)
                    } ?: "?"
                }
            }
        }
    }
}
