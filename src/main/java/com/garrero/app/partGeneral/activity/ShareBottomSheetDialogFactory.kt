/*
 * Supplies a fresh ShareBottomSheetDialog each time the object is invoked as a function.
 */
package com.garrero.app.partGeneral.activity

import com.garrero.app.dialog.bottomSheet.ShareBottomSheetDialog

// 创建网页的分享面板
object ShareBottomSheetDialogFactory : () -> ShareBottomSheetDialog {
    override fun invoke(): ShareBottomSheetDialog {
        return ShareBottomSheetDialog()
    }

}
