/*
 * Tells whether a comment belongs to the cached user. A null comment userId yields false. With no
 * cached user, the comment's userId is compared against -1.
 */
package com.garrero.app.partManga.activity

import com.lib.libcommon.util.orDefault
import app.cache.AppCache
import com.garrero.app.partManga.bean.CommentListBean

object MangaCommentActivityMenuDialogClosure2x2 : (CommentListBean) -> Boolean {

    override fun invoke(bean: CommentListBean): Boolean {
        return bean.userId != null && bean.userId == AppCache.userCache.get()?.userId.orDefault(-1)
    }
}
