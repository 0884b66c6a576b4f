/*
 * Request bean that holds only the id of the comment to remove.
 */
package com.garrero.app.partManga.bean

import com.lib.libcommon.bean.ReqBean

data class CommentDelReqBean(
        var id:String
):ReqBean(){
    override fun toString(): String {
        return "CommentDelReqBean(id=$id)"
    }


}
