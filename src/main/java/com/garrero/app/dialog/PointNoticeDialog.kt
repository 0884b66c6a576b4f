/*
 * Shows a fixed notice whose one wired control is the confirm button, which dismisses the dialog.
 * The constructor sets no text or data.
 */
package com.garrero.app.dialog

import android.content.Context
import android.view.WindowManager
import android.widget.Button
import com.garrero.app.R
import com.garrero.app.dialog.base.BaseDialog
import com.garrero.app.dialog.base.DialogInfo
import com.lib.libcommon.util.click as setThrottledClick
/**
 * 积分说明弹窗
 */
@DialogInfo(layoutId = R.layout.dialog_point_notice, width = 284, height = WindowManager.LayoutParams.WRAP_CONTENT)
class PointNoticeDialog(ctx: Context) : BaseDialog(ctx, 0) {

    init {
        dialogView.findViewById<Button>(R.id.btnConfirm).setThrottledClick{dismiss()}
    }

}
