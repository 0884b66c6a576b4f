/*
 * Top-level comment that passes its x-suffixed arguments to CommentListBean, swapping content and
 * icon into the order the base constructor expects.
 */
package com.garrero.app.partManga.bean

class CommentListMainBean(namex:String? = null
                               , timex:Long? = null
                               , contentx:String? = null
                               , iconx:String? = null
                               , userIdx:Int? = 0
                               , idx:String? = null
                               , likedx:Boolean = false
                               , likeCountx:Int = 0
):CommentListBean(namex,timex,iconx,userIdx,contentx,idx,likedx,likeCountx){
    /**
     * Expansion state kept only on main comments; toMainBean resets it to 0.
     */
    var expandStat:Int = 0



}
