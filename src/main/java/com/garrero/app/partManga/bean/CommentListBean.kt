/*
 * Common base for main comments and replies, holding author, text and like state. isMainBean tells
 * the two apart by runtime type.
 */
package com.garrero.app.partManga.bean

import com.lib.libcommon.bean.BaseBean

abstract class CommentListBean(var name:String? = null
                               , var time:Long? = null
                               , var icon:String? = null
                               , var userId:Int? = 0
                               , var content:String? = null
                                , var id:String? = null      //该条评论的commentId
                                , var liked:Boolean = false   //该条主评论是否该用户已经点赞
                                , var likeCount:Int = 0      //该条主评论点赞量

):BaseBean(){
    val isMainBean:Boolean get(){
        return this is CommentListMainBean
    }
    /**
     * Both converters copy the eight base fields into a new object, so reply-only fields and
     * expandStat start at their defaults. The arguments pass content before icon, which matches
     * the subclass constructors rather than this one.
     */
    fun toMainBean():CommentListMainBean{
        return CommentListMainBean(name,time,content,icon,userId,id,liked,likeCount)
    }
    fun toSubBean():CommentListSubBean{
        return CommentListSubBean(name,time,content,icon,userId,id,liked,likeCount)
    }
}
