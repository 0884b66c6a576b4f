/*
 * Asks for runtime permissions through XXPermissions for one activity and reports the outcome with
 * callbacks. If every permission is already granted, `success` runs at once without a request.
 * Otherwise `success` runs only when all permissions are granted. On a denial, `failure` runs
 * first. The denied permissions' descriptions are then joined into one message, shown in either a
 * go-to-settings dialog or a plain notice dialog.
 */
package com.garrero.app.util

import android.widget.TextView
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.lib.libcommon.base.BaseActivity
import com.garrero.app.R
import com.garrero.app.dialog.DefaultDialog
import com.garrero.app.dialog.NotifyDialog
import com.garrero.app.dialog.NotifyDialogConfirmClickListener
import com.lib.libcommon.util.ViewUtils
import com.lib.libcommon.util.setDebouncedClick
class PermissionUtil(private val activity: BaseActivity, vararg permissions: String) {

    companion object {
        /**
         * Permissions not listed here add nothing to the denial message. Both storage permissions
         * share one text, so that text appears only once.
         */
        private val permissionMessages = mapOf(
            "android.permission.RECEIVE_SMS" to "接收和读取短信",
            "android.permission.READ_SMS" to "接受和读取短信",
            "android.permission.READ_EXTERNAL_STORAGE" to "读写外部存储",
            "android.permission.WRITE_EXTERNAL_STORAGE" to "读写外部存储",
            "android.permission.CAMERA" to "相机"
        )
    }

    /**
     * The dialogs are built lazily and reused, so a repeated denial resets the same dialog's text
     * and listener.
     */
    private val denyDialog by lazy {
        NotifyDialog(activity, ViewUtils.getString(R.string.permission_request), null, ViewUtils.getString(R.string.gotIt))
    }

    private val forceDenyDialog by lazy {
        DefaultDialog(activity, ViewUtils.getString(R.string.permission_request), null, ViewUtils.getString(R.string.permission_goto_enable), ViewUtils.getString(R.string.goSetting))
    }

    private val permissions = permissions


    /**
     * With `needForceShow` false, a denial only calls `failure` and shows no dialog.
     */
    fun requestWithDialog(success: () -> Unit = NoOpPermissionCallback, failure: () -> Unit = NoOpPermissionCallback, needForceShow: Boolean = true) {
        if (!XXPermissions.isHasPermission(activity, permissions)) {
            XXPermissions.with(activity)
            .permission(permissions)
                .request(object : OnPermission {
                    override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                        // A partial grant does not call `success` here.
                        if (isAll) {
                            success()
                        }
                    }

                    override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                        failure()
                        var deniedString: String = ""
                        // Example: for [READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA],
                        // index 0 sets the storage text. Index 1 is skipped because that text is
                        // already present. Index 2 is the last one, so `permission_prompt_1` joins
                        // the storage text and the camera text.
                        denied.forEachIndexed { index, s ->
                            val str = permissionMessages[s]
                            str?.let {
                                if (!deniedString.contains(it)) {
                                    var temp: String = ""
                                    if (index == 0) {
                                        temp = it
                                    } else {
                                        val size = denied.size
                                        // Middle entries join with `permission_prompt`, and the
                                        // final entry joins with `permission_prompt_1`.
                                        if (index in 1 until size - 1) {
                                            temp = ViewUtils.formatString(R.string.permission_prompt, deniedString, it)
                                        } else {
                                            temp = ViewUtils.formatString(R.string.permission_prompt_1, deniedString, it)
                                        }
                                    }
                                    deniedString = temp
                                }
                            }
                        }

                        // When the library reports `quick`, the dialog's action opens the app's
                        // permission settings instead of just acknowledging.
                        if (needForceShow && quick) {
                            forceDenyDialog.apply {
                                val text = ViewUtils.formatString(R.string.need_permission, deniedString)
                                // The text style is applied before the formatted text is set on
                                // the same message view.
                                ViewUtils.setupTextStyle(dialogView.findViewById(R.id.dialogMsg))
                                dialogView.findViewById<TextView>(R.id.dialogMsg).text = text
                                setClickListener({
                                    XXPermissions.gotoPermissionSettings(activity)
                                })
                            }.show()
                        } else if (needForceShow) {
                            denyDialog.apply {
                                val text = ViewUtils.formatString(R.string.permission_denied, deniedString)
                                ViewUtils.setupTextStyle(dialogView.findViewById(R.id.dialogMsg))
                                dialogView.findViewById<TextView>(R.id.dialogMsg).text = text
                                // The confirm button's action body is empty.
                                // `NotifyDialogConfirmClickListener` receives this dialog along
                                // with it.
                                dialogView.findViewById<TextView>(R.id.confirmBtn).setDebouncedClick(NotifyDialogConfirmClickListener(this) {

                                })
                            }.show()
                        }
                    }

                })
        } else {
            // Runs when every requested permission is already granted, with no request or dialog.
            success()
        }

    }
}
