/*
 * Gates the delete dialog: fragment.dialog is shown only when favList has at least one checked
 * item, while an empty list or a list with nothing checked shows the select_at_least toast
 * instead.
 */
package com.garrero.app.partHome.fragment

import android.view.View
import com.lib.framework.utils.ToastUtil
import com.garrero.app.R

/**
 * 有选中项时弹出对话框，否则提示至少选择一项
 */
class FavDeleteClickListener(val fragment: BookshelfFavFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        if (fragment.favList.isNotEmpty()) {
            val firstChecked = fragment.favList.firstOrNull { it.isChecked }
            if (firstChecked != null) {
                fragment.dialog.show()
            } else {
                ToastUtil.showToast(R.string.select_at_least)
            }
        } else {
            ToastUtil.showToast(R.string.select_at_least)
        }
    }
}
