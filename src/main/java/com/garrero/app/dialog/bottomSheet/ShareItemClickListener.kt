/*
 * Click handler for one share-panel item. It reads the dialog's current shareObject, joins its
 * title and URL with a space, and then either copies that text to the clipboard or opens the
 * system chooser with a plain-text send. After either path it dismisses the panel. It works both
 * as an OnClickListener and as a Kotlin function.
 */
package com.garrero.app.dialog.bottomSheet

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import app.ui.resource.ResourceIds
import com.google.android.flexbox.FlexboxLayout
import com.lib.framework.utils.ToastUtil
import com.garrero.app.R

// 分享面板的一项: 复制链接, 或交给系统分享 (标题 + 链接); 之后关闭面板
class ShareItemClickListener(
    private val item: ResourceIds,
    private val dialog: ShareBottomSheetDialog,
    private val flexBoxLayout: FlexboxLayout?
) : View.OnClickListener, (View) -> Unit {

    override fun invoke(view: View) = onClick(view)

    override fun onClick(v: View) {
        val share = dialog.shareObject
        // With no share object, a toast is shown and the panel stays open.
        if (share == null) {
            ToastUtil.show(R.string.toast_share_unavailable)
            return
        }
        val context = v.context
        // Null parts are dropped; for example, title "A" with a null URL gives just "A".
        val text = listOfNotNull(share.title, share.getShareUrl()).joinToString(" ")
        // Only the copy item is recognised, by its string resource; every other item goes to the
        // chooser, titled with its own string.
        if (item.stringRes == R.string.share_copy) {
            (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText(share.title, text))
            ToastUtil.show(R.string.shareSuccess)
        } else {
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
            context.startActivity(Intent.createChooser(send, context.getString(item.stringRes)))
        }
        dialog.dismiss()
    }
}
