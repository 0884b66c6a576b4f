/*
 * Paging request for a work's comments. Every field defaults to null until the caller sets it.
 */
package com.garrero.app.partManga.bean

import com.lib.libcommon.bean.ReqBean

data class CommentListReqBean(
        var workId:Int? = null,
        var pageSize:Int? = null,
        var pageNo:Int? = null
):ReqBean(){

    override fun toString(): String {
        return "CommentListReqBean(workId=$workId, pageSize=$pageSize, pageNo=$pageNo)"
    }


}
