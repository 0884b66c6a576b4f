/*
 * A reply menu action that passes the given comment to the activity's locateComment.
 */
package com.garrero.app.partManga.activity

import com.garrero.app.partManga.bean.CommentListBean

class MangaCommentReplyMenuAction(
    val activity: MangaCommentActivity
) : (CommentListBean) -> Unit {

    override fun invoke(bean: CommentListBean) {
        activity.locateComment(bean)
    }

}
