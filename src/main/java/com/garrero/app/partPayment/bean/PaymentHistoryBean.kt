package com.garrero.app.partPayment.bean

import com.lib.libcommon.bean.BaseBean

/**
 * 订阅记录 Bean
 */
data class PaymentHistoryBean(
    var list: ArrayList<PaymentHistoryListBean>? = null,
    var total: Int? = null
) : BaseBean()
