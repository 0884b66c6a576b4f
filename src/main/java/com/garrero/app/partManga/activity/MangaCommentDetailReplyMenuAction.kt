/*
 * Reply menu callback that hands the chosen comment to the activity's scrollToComment and adds no
 * logic of its own.
 */
package com.garrero.app.partManga.activity

import com.garrero.app.partManga.bean.CommentListBean

class MangaCommentDetailReplyMenuAction(private val activity: MangaCommentDetailActivity) : (CommentListBean) -> Unit
{
    override fun invoke(data: CommentListBean)
    {
        activity.scrollToComment(data)
    }
}
