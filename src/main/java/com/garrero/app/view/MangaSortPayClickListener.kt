/*
 * Handles a click on one pay-filter tab. It records the tab's index in sortView.payResult and
 * restyles all pay tabs. It mirrors the index to any parent sort view and reports the pay label
 * and chosen name as an analytics event.
 */
package com.garrero.app.view

import android.util.Log
import android.view.View
import app.util.CommonUtil
import com.umeng.analytics.MobclickAgent

class MangaSortPayClickListener(
    private val tab: View,
    private val sortView: MangaSortView
) : (View) -> Unit {
    override fun invoke(view: View) {
        // A tab whose tag is null counts as index 0.
        val position = tab.tag as Int? ?: 0
        sortView.payResult = position
        // With four tabs and position 2, only tab 2 gets the normal style and the rest are
        // unselected; the change listener and parent update are called once per tab, each time
        // with the same four results.
        for ((index, item) in sortView.payViews.withIndex()) {
            sortView.onSelectChangedListener?.let {
                it.onChange(
                    sortView.tagResult,
                    sortView.statResult,
                    sortView.sortResult,
                    sortView.payResult
                )
            }
            if (index == position) {
                sortView.setTabNormal(item)
            } else {
                sortView.setTabUnselected(item)
            }

            sortView.parentSortView?.setPaySelected(position)
        }

        val label = sortView.payLabel
        // payNames must hold an entry at position, or this throws.
        val name = sortView.payNames[position]
        val message = "eventSort(context: Context, $label: String, $name: String) "
        if (CommonUtil.isDebug) {
            Log.e("TrackAdapter", message)
        }
        MobclickAgent.onEventObject(
            sortView.context,
            "event_sort",
            mapOf("sortTagType" to label, "sortTagName" to name)
        )
    }
}
