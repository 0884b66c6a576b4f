/*
 * Select-all handler for the history list. It reads the select-all CheckBox, sets every entry row
 * (titleType 0) to the opposite of that state, refreshes the adapter, then inverts the CheckBox.
 */
package com.garrero.app.partHome.fragment

import android.view.View
import android.widget.CheckBox
import com.garrero.app.R

class HistorySelectAllClickListener(val fragment: BookshelfHistoryFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        val selectAllCheckBox = fragment.requireView().findViewById<CheckBox>(R.id.selectAllCheckBox)
        val allChecked = selectAllCheckBox.isChecked
        if (allChecked){
            fragment.historyAdapter.run {
                // Title rows are skipped, and only rows with titleType 0 have their selection
                // changed.
                historyList.filter { it.titleType == 0 }.forEach { it.isChecked = false }
                notifyDataSetChanged()
            }
        }else if (!allChecked){
            fragment.historyAdapter.run {
                historyList.filter { it.titleType == 0 }.forEach { it.isChecked = true }
                notifyDataSetChanged()
            }
        }
        // The CheckBox is flipped after the rows are updated, so the box and the rows end up
        // matching.
        fragment.requireView().findViewById<CheckBox>(R.id.selectAllCheckBox).setChecked(!fragment.requireView().findViewById<CheckBox>(R.id.selectAllCheckBox).isChecked)
    }
}
