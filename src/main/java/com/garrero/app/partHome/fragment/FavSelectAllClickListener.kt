/*
 * Sets every item in the adapter's favList to the opposite of the select-all checkbox's current
 * state, refreshes the list, then flips the checkbox itself.
 */
package com.garrero.app.partHome.fragment

import android.view.View
import android.widget.CheckBox
import com.garrero.app.R

/**
 * 全选 / 取消全选
 */
class FavSelectAllClickListener(val fragment: BookshelfFavFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        val checkBox = fragment.requireView()
            .findViewById<CheckBox>(R.id.selectAllCheckBox)
        if (checkBox.isChecked) {
            fragment.adapter.favList.forEach { it.isChecked = false }
            fragment.adapter.notifyDataSetChanged()
        } else if (!checkBox.isChecked) {
            fragment.adapter.favList.forEach { it.isChecked = true }
            fragment.adapter.notifyDataSetChanged()
        }

        // Flipping after the items keeps the box and the items agreeing: a checked box clears all
        // items and ends unchecked.
        fragment.requireView()
            .findViewById<CheckBox>(R.id.selectAllCheckBox)
            .isChecked = !fragment.requireView()
            .findViewById<CheckBox>(R.id.selectAllCheckBox).isChecked
    }
}
