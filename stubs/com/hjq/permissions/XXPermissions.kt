// Stand-in for XXPermissions (not served here): real permission checks and requests through the Android API
// (ContextCompat.checkSelfPermission, the activity's result registry); results go to the OnPermission callback.
package com.hjq.permissions

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

interface OnPermission {
    fun hasPermission(granted: MutableList<String>, isAll: Boolean)
    fun noPermission(denied: MutableList<String>, quick: Boolean)
}

class XXPermissions private constructor(private val activity: ComponentActivity) {
    private val permissions = ArrayList<String>()

    /**
     * Only groups given as arrays are taken here; the library's permission() also takes plain
     * strings one by one.
     */
    fun permission(vararg permissions: Array<out String>) = apply { permissions.forEach { this.permissions.addAll(it) } }

    fun request(callback: OnPermission) {
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register("XXPermissions#" + ++requests,
            ActivityResultContracts.RequestMultiplePermissions()) { result ->
            launcher?.unregister()
            val granted = result.filterValues { it }.keys.toMutableList()
            val denied = result.filterValues { !it }.keys.toMutableList()
            if (granted.isNotEmpty()) callback.hasPermission(granted, denied.isEmpty())
            // quick: denied for good (the system no longer asks)
            if (denied.isNotEmpty()) callback.noPermission(denied, denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) })
        }
        launcher.launch(permissions.toTypedArray())
    }

    companion object {
        private var requests = 0

        @JvmStatic
        fun with(activity: ComponentActivity) = XXPermissions(activity)

        @JvmStatic
        fun isHasPermission(context: Context, vararg permissions: Array<out String>) =
            permissions.all { group -> group.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED } }

        @JvmStatic
        fun gotoPermissionSettings(context: Context) {
            context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
