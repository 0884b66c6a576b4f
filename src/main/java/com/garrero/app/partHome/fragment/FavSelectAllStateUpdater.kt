/*
 * Syncs the select-all checkbox with favList: it is checked only when every item is checked, and
 * also for an empty list, since all returns true then.
 */
package com.garrero.app.partHome.fragment

import android.widget.CheckBox
import com.garrero.app.R

/**
 * 书架头部的收藏，选择全选
 */
class FavSelectAllStateUpdater(val fragment: BookshelfFavFragment) : () -> Unit {
    override fun invoke() {
        val allChecked = fragment.favList.all { it.isChecked }
        //设置全部选中
        fragment.requireView().findViewById<CheckBox>(R.id.selectAllCheckBox)
            .isChecked = allChecked
    }
}
