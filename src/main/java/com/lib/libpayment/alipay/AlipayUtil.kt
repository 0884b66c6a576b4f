/*
 * Runs a blocking Alipay payV2 call on the IO dispatcher from a coroutine, and wraps the returned
 * map so callers read its resultStatus.
 */
package com.lib.libpayment.alipay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 支付宝支付: PayTask.payV2 是阻塞调用, 在 IO 线程执行 */
object AlipayUtil {
    class PayResult(result: Map<String, String>) {
        /** 9000 成功, 6001 取消, 5000 不支持, 其他失败 */
        val resultStatus: String? = result["resultStatus"]
    }

    suspend fun pay(orderInfo: String, activity: Activity): PayResult = withContext(Dispatchers.IO) {
        PayResult(PayTask(activity).payV2(orderInfo, true))
    }
}
