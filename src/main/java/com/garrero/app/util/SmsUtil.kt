/*
 * Once SMS permissions are granted, registers a receiver for incoming SMS and reports each 4 to 6
 * digit run it finds to onCode; onRequest reports whether permission was granted.
 */
package com.garrero.app.util

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Telephony
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.lib.libcommon.base.BaseActivity

// 获取短信验证码: 申请短信权限后请求验证码 (onRequest), 收到短信时取出验证码 (onCode)
class SmsUtil(private val activity: BaseActivity, private val onRequest: (Boolean) -> Unit, private val onCode: (String) -> Unit) {

    private var receiver: BroadcastReceiver? = null

    fun sendCode() {
        PermissionUtil(activity, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS)
            .requestWithDialog({ listen(); onRequest(true) }, { onRequest(false) }, false)
    }

    fun requestCode() = sendCode()

    fun sendSms() = sendCode()

    private fun listen() {
        // One receiver per instance, so repeated sends do not register it again.
        if (receiver != null) return
        val r = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Telephony.Sms.Intents.getMessagesFromIntent(intent).forEach { msg ->
                    Regex("\\d{4,6}").find(msg.messageBody ?: "")?.let { onCode(it.value) }
                }
            }
        }
        receiver = r
        activity.registerReceiver(r, IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION))
        // The receiver is unregistered when the activity is destroyed.
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) activity.unregisterReceiver(r)
        })
    }
}
