/*
 * Reply comment that passes its base fields up with content and icon swapped to fit
 * CommentListBean. It adds subMore and the reply-target and parent links. toSubBean leaves all of
 * these at their defaults: false, or null.
 */
package com.garrero.app.partManga.bean

class CommentListSubBean(namex:String? = null
                       , timex:Long? = null
                       , contentx:String? = null
                       , iconx:String? = null
                       , userIdx:Int? = 0
                       , idx:String? = null
                               , likedx:Boolean = false
                               , likeCountx:Int = 0
                       , var subMore:Boolean = false
                       , var replyToUserId:Int? = null  //回复对象id
                       , var replyToName:String? = null  //回复对象name
                        , var replyToCommentId:String? = null  //回复对象commentId
                       , var parentId:String? = null  //该条子评论的主评论commentId
):CommentListBean(namex,timex,iconx,userIdx,contentx,idx,likedx,likeCountx)
