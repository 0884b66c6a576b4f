/*
 * Paging request for the replies under one main comment, identified by id. Every field defaults to
 * null.
 */
package com.garrero.app.partManga.bean

import com.lib.libcommon.bean.ReqBean

data class CommentSubListReqBean(
        var id:String? = null, //主评论id
        var pageSize:Int? = null,
        var pageNo:Int? = null
):ReqBean(){

    override fun toString(): String {
        return "CommentSubListReqBean(id=$id, pageSize=$pageSize, pageNo=$pageNo)"
    }


}
