/*
 * Recomputes the select-all CheckBox from the history list, so the box shows checked exactly when
 * no entry row is left unchecked.
 */
package com.garrero.app.partHome.fragment

import android.widget.CheckBox
import com.garrero.app.R

class HistorySelectAllStateUpdater(val fragment: BookshelfHistoryFragment) : () -> Unit {
    override fun invoke() {
        // The flag starts true, so a list without entry rows leaves the box checked.
        var isAllSelected = true
        for (historyListItem in fragment.historyList) {
            // Title rows never clear the flag, and the first unchecked entry ends the scan.
            if (!historyListItem.isChecked && historyListItem.titleType == 0) {
                isAllSelected = false
                break
            }
        }
        val selectAllCheckBox = fragment.requireView().findViewById<CheckBox>(R.id.selectAllCheckBox)
        selectAllCheckBox.isChecked = isAllSelected
    }
}
