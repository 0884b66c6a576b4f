package com.garrero.app.partPayment.bean

import com.lib.libcommon.bean.BaseBean

/**
 * 积分历史 Bean
 */
data class PointHistoryBean(
    var list: ArrayList<PointHistoryListBean>? = null,
    var total: Int? = null
) : BaseBean()
