/*
 * Presents an app-update prompt. setData fills in the version details and wires the update button
 * to openUpdate. openUpdate opens either an app store page or a download URL, depending on the
 * install channel. setData also installs the dismiss callback, so that callback only fires if
 * setData ran before dismissal. A forced update hides the close button.
 */
package com.garrero.app.dialog

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.garrero.app.MyApplication
import com.garrero.app.R
import com.garrero.app.dialog.base.BaseDialog
import com.garrero.app.dialog.base.DialogInfo
import com.garrero.app.partGeneral.bean.UpdateBean
import com.lib.framework.utils.LogUtil as LogUtils
import com.lib.libcommon.util.doOnLayout
import com.lib.libcommon.util.dp as dpToPx
import com.lib.libcommon.util.getString as getStringFormat
import com.lib.libcommon.util.hide
import com.lib.libcommon.util.setSize
import com.lib.libcommon.util.click as setThrottledClick
import com.lib.framework.utils.ChannelUtil as ChannelUtils
@DialogInfo(layoutId = R.layout.dialog_update, width = 295, height = WindowManager.LayoutParams.WRAP_CONTENT)
class UpdateDialog(private val ctx: Context) : BaseDialog(ctx, 0) {

    //region 更新
    private fun openUpdate(URL: String?) {
        var channel: String? = null
        try {
            // A lookup that throws is treated the same as having no channel.
            channel = ChannelUtils.getChannel(MyApplication.getApp())
            LogUtils.d("getChannel: $channel")
        } catch (e: Exception) {
            LogUtils.d("getChannel: with exception(other)")
            channel = null
        }
        // Both null and "other" fall through to the URL branch. Any other channel name opens the
        // store page for this app's package.
        if ((channel ?: "other") != "other") {
            var intent: Intent
            // If no app can handle the market link, the exception is swallowed and nothing opens.
            try {
                val uri = Uri.parse("market://details?id=" + MyApplication.getApp().packageName)
                intent = Intent(Intent.ACTION_VIEW, uri)
                // NEW_TASK is required because ctx may be a non-Activity Context, and Android will
                // not start an activity from such a Context without it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ctx.startActivity(intent)
            } catch (e: Exception) {
                // the store could not be opened
            }
        } else if (URL != null) {
            val uri = Uri.parse(if (!URL.startsWith("http")) "http://$URL" else URL)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        }
    }
    //endregion

    init {
        dialogView.findViewById<ImageView>(R.id.btnClose).setThrottledClick{dismiss()}

        setCancelable(false)
    }

    fun setData(bean: UpdateBean, function: () -> Unit) {
        dialogView.findViewById<TextView>(R.id.txtContent).text = bean.versionContext
        // A null versionCode is formatted as an empty string.
        dialogView.findViewById<TextView>(R.id.txtVersion).text = getStringFormat(R.string.update_version, bean.versionCode?:"")
        val root = dialogView.findViewById<ScrollView>(R.id.scrollView)
        // The height cap runs after layout because measuredHeight is only meaningful then. Content
        // taller than 160 dp is limited to a 160 dp scrollable box; shorter content keeps its own
        // height.
        root.doOnLayout {
            val maxHeight = 160.dpToPx()
            if (dialogView.findViewById<ScrollView>(R.id.scrollView).measuredHeight > maxHeight) {
                dialogView.findViewById<ScrollView>(R.id.scrollView).setSize(height = maxHeight)
            }
        }

        dialogView.findViewById<Button>(R.id.btnUpdate).setThrottledClick { openUpdate(bean.versionUrl) }
        // A forced update hides the close button and clears its handler. With cancel disabled in
        // init, the back key and outside taps also leave the dialog open.
        if (bean.isForceUpdate) {
            dialogView.findViewById<ImageView>(R.id.btnClose).hide()
            dialogView.findViewById<ImageView>(R.id.btnClose).setOnClickListener (null)
        }

        // Replaces any dismiss listener from an earlier setData call. The callback runs on every
        // dismissal, from the close button or otherwise.
        setOnDismissListener(DismissListener(function))
    }
    private class DismissListener(private val listener: () -> Unit): DialogInterface.OnDismissListener {
        override fun onDismiss(di: DialogInterface?) {
            listener()
        }
    }
}
