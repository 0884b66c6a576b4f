/*
 * Request bean for liking or disliking a comment; setLike fills isUp and returns the same instance
 * so the call can be chained.
 */
package com.garrero.app.partManga.bean

import com.lib.libcommon.bean.ReqBean

data class CommentLikeReqBean(
        var workId:Int? = null,
        var id:String? = null,
        var isUp:Int? = null //1:喜欢,-1:不喜欢

):ReqBean(){

    override fun toString(): String {
        return "CommentLikeReqBean(workId=$workId, id=$id, isUp=$isUp)"
    }

    /**
     * true gives 1 and false gives -1, so setLike never leaves isUp null or 0.
     */
    fun setLike(isLike:Boolean):CommentLikeReqBean{
        isUp = if(isLike)1 else -1
        return this
    }
}
