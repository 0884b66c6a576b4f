/*
 * Describes one recharge option and formats its amount and price as display strings.
 */
package com.garrero.app.partPayment.bean

import com.lib.libcommon.bean.BaseBean

data class RechargeListBean(
    var amount:Double? = null,
    var price:Double? = null,
    var isRecommend:Boolean? = null
):BaseBean(){
    /**
     * 整数值去掉小数部分显示，否则原样显示
     */
    private fun doubleTrans(num: Double): String {
        // Whole values drop the fraction, so 30.0 becomes "30" while 30.5 stays "30.5".
        if (num % 1 == 0.0) {
            return num.toLong().toString()
        }
        return num.toString()
    }

    /**
     * Null when amount is null, and recomputed on every read.
     */
    val stringAmount : String? get() = amount?.let { doubleTrans(it) }

    val stringPrice : String? get() = price?.let { doubleTrans(it) }
}
