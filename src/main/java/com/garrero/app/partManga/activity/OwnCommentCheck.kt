/*
 * Decides whether a comment belongs to the current user by comparing its userId with the cached
 * user's userId passed through orZero(-1).
 */
package com.garrero.app.partManga.activity

import com.garrero.app.partManga.bean.CommentListBean
import com.lib.libcommon.util.orDefault as orZero
import app.cache.AppCache

object OwnCommentCheck : (CommentListBean) -> Boolean
{
    override fun invoke(data: CommentListBean): Boolean =
            data.userId != null && data.userId == AppCache.userCache.getUser()?.userId.orZero(-1)
}
