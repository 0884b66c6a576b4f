/*
 * Holds one exchange option's amount, price and checked flag, and renders amount and price as
 * text.
 */
package com.garrero.app.partPayment.bean

import com.lib.libcommon.bean.BaseBean

data class ExchangeBean(

    var amount: Double? = null,
    var price: Double? = null,
    var checked: Boolean = false

) : BaseBean() {

    /**
     * Whole numbers lose the fraction: 10.0 gives "10", while 9.5 stays "9.5".
     */
    private fun doubleTrans(num: Double): String = if (num % 1.0 == 0.0) {
        num.toLong().toString()
    } else {
        num.toString()
    }

    /**
     * Null when amount is null.
     */
    val stringAmount get() = amount?.let { doubleTrans(it) }
    val stringPrice get() = price?.let { doubleTrans(it) }
}
