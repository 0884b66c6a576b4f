/*
 * Handles a click on one status tab. It saves the tab's index in sortView.statResult and restyles
 * each status tab. It copies the selection to any parent sort view and logs the status label and
 * name to analytics.
 */
package com.garrero.app.view

import android.util.Log
import android.view.View
import app.util.CommonUtil
import com.umeng.analytics.MobclickAgent

class MangaSortStatClickListener(
    private val tab: View,
    private val sortView: MangaSortView
) : (View) -> Unit {
    override fun invoke(view: View) {
        // A missing tag is read as index 0.
        val position = tab.tag as Int? ?: 0
        sortView.statResult = position
        // For two tabs and position 0, tab 0 gets the normal style and tab 1 the unselected style;
        // onChange and setStatSelected repeat for every tab with unchanged arguments.
        for ((index, item) in sortView.statViews.withIndex()) {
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

            sortView.parentSortView?.setStatSelected(position)
        }

        val label = sortView.statLabel
        // Requires position to be within statNames.
        val name = sortView.statNames[position]
        val message = "eventSort(context: Context, $label: String, $name: String) "
        // The event text reaches the log only in debug builds, while the analytics event below is
        // sent in every build.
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
