/*
 * Holds a token, file key and domain, each of which may be null, and lists all three in toString.
 */
package com.garrero.app.partGeneral.bean

import com.lib.libcommon.bean.BaseBean

/**
 * Pic Token Result
 */

data class PicTokenResultBean(

    var token : String? = null,

    var fileKey : String? = null,

    var domain : String? = null

) : BaseBean() {

    override fun toString(): String {
        return "PicTokenResultBean(token=$token, fileKey=$fileKey, domain=$domain)"
    }
}
