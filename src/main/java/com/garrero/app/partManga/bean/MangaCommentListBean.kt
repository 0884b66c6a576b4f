/*
 * Holds one comment on a work as parsed from JSON, all fields nullable, with replies nested in
 * childComment as the same type; postTime comes from the createTimeLongVal key.
 */
package com.garrero.app.partManga.bean

import com.google.gson.annotations.SerializedName
import com.lib.libcommon.bean.BaseBean
import java.util.ArrayList

/**
 * 作品评论列表
 */
data class MangaCommentListBean(
    var avatarUrl: String? = null,
    var backUserId: Int? = null,
    /**
     * 被回复人昵称
     */
    var backUserNickName: String? = null,
    var childComment: ArrayList<MangaCommentListBean>? = null,
    /**
     * 评论内容
     */
    var context: String? = null,
    /**
     * 评论id
     */
    var id: String? = null,
    /**
     * 评论类型 0 主评论 1 子评论
     */
    var type: Int? = null,
    /**
     * 点赞数
     */
    var upCount: Int? = null,
    /**
     * 当前评论被那个评论id下回复的
     */
    var parentId: String? = null,
    var userId: Int? = null,
    var userNickName: String? = null,
    var workId: Int? = null,
    var workName: String? = null,
    /**
     * 评论时间
     */
    @SerializedName("createTimeLongVal")
    var postTime: Long? = null,
    /**
     * 楼中楼是否还有更多
     */
    var hasMore: Boolean? = null,
    /**
     * 当前用户是否点赞过此评论
     */
    var thumb: Boolean? = null,
    /**
     * 最外层父级id
     */
    var rootParentId: String? = null
) : BaseBean() {

    /**
     * A missing thumb reads as not liked; assigning writes true or false back to thumb, so thumb
     * is never null after a set.
     */
    var liked: Boolean
        get() = thumb?:false
        set(value) {
            if (value) {
                thumb = true
            } else {
                if (value) return
                thumb = false
            }
        }

    /**
     * A null hasMore means there are no more nested replies to load.
     */
    fun haveMore(): Boolean = hasMore?:false

    /**
     * Only type 1 marks a sub-comment; null, 0 or any other value counts as a main comment.
     */
    val isMainBean: Boolean get() = type == null || type!! != 1
}
