/*
 * Holds one subscription record and turns its numeric recharge and consume codes into display text
 * through ViewUtils string resources, showing the dash string for unknown codes.
 */
package com.garrero.app.partPayment.bean

import com.lib.libcommon.bean.BaseBean
import com.garrero.app.R
import com.lib.libcommon.util.ViewUtils
/**
 * 订阅记录列表 Bean
 */
data class PaymentHistoryListBean(
    var id: String? = null,
    var userId: String? = null,
    var consumeType: Int? = null,
    var consumeContent: String? = null,
    var rechargeType: Int? = null,
    var yrMoney: String? = null,
    var createTimeMillis: Long? = null,
    var titleType: Int = 0
) : BaseBean() {

    /**
     * Recomputed on each read. A null rechargeType matches no branch, so it also falls to the dash
     * string.
     */
    val rechargeTypeString: String get() {
        return when (rechargeType) {
            1 -> ViewUtils.getString(R.string.wechat)
            2 -> ViewUtils.getString(R.string.alipay)
            3 -> ViewUtils.getString(R.string.bank)
            else -> ViewUtils.getString(R.string.dash)
        }
    }

    /**
     * Only code 1 gets a label. Null or any other value, for example 2, shows the dash string.
     */
    val consumeTypeString: String get() {
        return if (consumeType == 1) ViewUtils.getString(R.string.btn_purchase_chapter)
        else ViewUtils.getString(R.string.dash)
    }
}
