/*
 * Holds four optional strings, title, describe, image and link, each defaulting to null.
 */
package com.garrero.app.partGeneral.bean

import com.lib.libcommon.bean.BaseBean

data class WebDataBean (
    var title: String? = null,
    var describe: String? = null,
    var image: String? = null,
    var link: String? = null,
) : BaseBean() {
}
