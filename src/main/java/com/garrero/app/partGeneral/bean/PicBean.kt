/*
 * Holds one picture URL, which may be null, with a readable toString.
 */
package com.garrero.app.partGeneral.bean

import com.lib.libcommon.bean.BaseBean

/**
 * Pic
 */

data class PicBean(

    var url : String? = null

) : BaseBean() {

    override fun toString(): String {
        return "PicBean(url=$url)"
    }
}
