/*
 * One page of purchased comics: the entries plus a total count, both nullable.
 */
package com.garrero.app.partPayment.bean

import com.lib.libcommon.bean.BaseBean

data class MangaBoughtBean(

    var list: List<MangaBoughtListBean>? = null,
    var total: Int? = null

) : BaseBean()
