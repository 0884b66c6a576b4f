/*
 * Wraps a typed request parameter with a page number and optional size.
 */
package com.garrero.app.partGeneral.bean

import com.lib.libcommon.bean.ReqBean

data class ListReqBean<T : ReqBean>(
    var pageNo: Int = 0,
    var pageSize: Int? = null,
    var param: T? = null,
) : ReqBean()
