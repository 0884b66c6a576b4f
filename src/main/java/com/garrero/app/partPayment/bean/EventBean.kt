/*
 * Holds an event's name, detail, cover and url; every field defaults to null.
 */
package com.garrero.app.partPayment.bean

import com.lib.libcommon.bean.BaseBean

data class EventBean(

    var name: String? = null,
    var detail: String? = null,
    var cover: String? = null,
    var url: String? = null

) : BaseBean()
