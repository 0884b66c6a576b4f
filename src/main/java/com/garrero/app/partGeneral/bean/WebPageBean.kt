/*
 * Pairs a numeric code and content text with an optional WebDataBean payload.
 */
package com.garrero.app.partGeneral.bean

import com.lib.libcommon.bean.BaseBean

data class WebPageBean (
    var code: Int? = null,
    var content: String? = null,
    var data: WebDataBean? = null
) : BaseBean() {
}
