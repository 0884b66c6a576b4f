/*
 * Delete-button handler that opens the fragment's delete dialog only when some history item is
 * checked, and otherwise shows a toast.
 */
package com.garrero.app.partHome.fragment

import android.view.View
import com.lib.framework.utils.ToastUtil

class HistoryDeleteClickListener(val fragment: BookshelfHistoryFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        // Any checked item counts, title rows included, and an empty list goes straight to the
        // toast.
        if (fragment.historyList.isNotEmpty() && fragment.historyList.find { it.isChecked } != null) {
            fragment.deleteDialog.show()
        } else {
            ToastUtil.showToast(2131755093)
        }
    }
}
