/*
 * Binds each quest row into a progress title, a description, a reward line and one status button,
 * and passes taps on that button to the replaceable listener. During binding the bean is stored in
 * the button's tag, so the shared click handler can tell which row was tapped without tracking
 * positions. The list passed to BaseAdapter starts empty, so rows appear only after data is added
 * through it.
 */
package com.garrero.app.partPayment.adapter

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.lib.libcommon.base.BaseAdapter
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder
import com.garrero.app.R
import com.garrero.app.partPayment.bean.PointQuestBean
import com.lib.libcommon.util.ViewUtils
/** 权益任务适配 */
class PointQuestAdapter(act: Activity): BaseAdapter<Any?>(act, mutableListOf(), layoutIds) {

    companion object {
        @JvmField
        val layoutIds = intArrayOf(R.layout.item_task_quest)
    }

    /**
     * This is a no-op by default. onClick invokes whatever lambda is assigned at the moment of the
     * tap, so it can be replaced at any time.
     */
    var listener = { _: PointQuestBean -> }

    override fun onBindData(holder: EasyRVHolder?, position: Int, item: Any?) {
        // Items must be PointQuestBean, because any other type throws ClassCastException here.
        val bean = item as PointQuestBean
        // Missing counts show as "0" and a missing reward shows as "?". For example,
        // completedTimes null with totalTimes 3 formats the progress with "0" and "3".
        holder?.let {
            (holder.findView(R.id.txtQuestName) as TextView).text =
                ViewUtils.formatString(R.string.pay_task_x_progress, bean.name ?: "", bean.completedTimes?.toString() ?: "0", bean.totalTimes?.toString() ?: "0")

            (holder.findView(R.id.txtQuestHint) as TextView).text = bean.description

            (holder.findView(R.id.txtReward) as TextView).text =
                ViewUtils.formatString(R.string.pay_task_x_award, bean.rdMoney?.toString() ?: "?")

            (holder.findView(R.id.button) as TextView).let { button ->
                button.tag = bean
                // This runs on every bind, because recycled views keep the previous row's tag and
                // listener. The tag set just above is what onClick reads.
                button.setOnClickListener(this::onClick)
                // Any status other than the three constants hides the button, so a recycled view
                // never shows a label left over from another row.
                when(bean.status) {
                    PointQuestBean.QUEST_CLEAR -> {
                        ViewUtils.show(button)
                        button.setText(R.string.pay_task_status_receive)
                        button.setTextColor(ViewUtils.getColor(R.color.pear_white))
                        button.setBackgroundResource(R.drawable.shape_corner_lu_rd_2_fill_blue)
                    }
                    PointQuestBean.QUEST_NEW -> {
                        ViewUtils.show(button)
                        button.setText(R.string.pay_task_status_completing)
                        button.setTextColor(ViewUtils.getColor(R.color.pear_gray_detail))
                        button.setBackgroundResource(R.drawable.shape_corner_lu_rd_2_fill_gray)
                    }
                    PointQuestBean.QUEST_OVER -> {
                        ViewUtils.show(button)
                        button.setText(R.string.pay_task_status_finished)
                        button.setTextColor(ViewUtils.getColor(R.color.pear_river))
                        button.setBackgroundResource(R.drawable.shape_corner_lu_rd_2_blue_solid_2)
                    }
                    else -> ViewUtils.hide(button)
                }
            }
        }
    }

    /**
     * The as? cast yields null for a view whose tag is not a PointQuestBean, so that click is
     * ignored.
     */
    private fun onClick(view: View) {
        (view.tag as? PointQuestBean)?.let {
            listener.invoke(it)
        }
    }
}
