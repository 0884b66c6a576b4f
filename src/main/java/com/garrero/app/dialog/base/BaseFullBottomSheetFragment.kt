/*
 * Bottom sheet base that, on every start, makes the sheet container transparent and opens it fully
 * expanded, skipping the collapsed state.
 */
package com.garrero.app.dialog.base

import android.graphics.Color
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** 底部弹窗基类: 直接完全展开, 背景透明 */
open class BaseFullBottomSheetFragment : BottomSheetDialogFragment() {

    fun isShowing(): Boolean = dialog?.isShowing == true

    /**
     * Same as isShowing, so it is false while no dialog exists.
     */
    fun isDisplayed(): Boolean = isShowing()

    override fun onStart() {
        super.onStart()
        // The container is looked up after super.onStart; if it is not found, nothing is changed.
        dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let {
            it.setBackgroundColor(Color.TRANSPARENT)
            BottomSheetBehavior.from(it).apply {
                skipCollapsed = true
                state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }
}
