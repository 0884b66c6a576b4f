// Stand-in for the Alipay SDK's PayTask (billing, no Alipay here): every payment answers unpaid, resultStatus "6001"
// (cancelled by the user); only a test's own code may set [resultStatus] to another answer.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity) {

    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> =
        mapOf("resultStatus" to resultStatus, "result" to "", "memo" to "")

    companion object {
        @JvmField
        var resultStatus = "6001"
    }
}
