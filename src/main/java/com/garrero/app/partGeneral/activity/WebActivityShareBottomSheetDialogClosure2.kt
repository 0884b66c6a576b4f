package com.garrero.app.partGeneral.activity

import com.garrero.app.dialog.bottomSheet.ShareBottomSheetDialog

object WebActivityShareBottomSheetDialogClosure2 : () -> ShareBottomSheetDialog {
    override fun invoke(): ShareBottomSheetDialog {
        return ShareBottomSheetDialog()
    }

}
