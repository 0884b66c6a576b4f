/*
 * Request body for posting a comment on a work; reply fields such as backUserId, rootParentId and
 * parentId default to null for a main comment (type 0).
 */
package com.garrero.app.partManga.bean

import com.lib.libcommon.bean.ReqBean

data class MangaCommentReqBean(
    var context: String,
    var workId: Int,
    var userNiceName: String,
    var workName: String,
    /**
     * 评论类型 0 主评论 1 子评论
     */
    var type: Int,
    var backUserId: Int? = null,
    var backUserNickName: String? = null,
    /**
     * 最外层父级id
     */
    var rootParentId: String? = null,
    /**
     * 当前评论被谁的回复
     */
    var parentId: String? = null
) : ReqBean()
