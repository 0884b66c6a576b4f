/*
 * Menu callback that asks the comment-detail presenter to delete the chosen comment within the
 * current manga.
 */
package com.garrero.app.partManga.activity

import com.garrero.app.partManga.bean.CommentListBean

class MangaCommentDetailDeleteMenuAction(private val activity: MangaCommentDetailActivity) : (CommentListBean) -> Unit
{
    override fun invoke(data: CommentListBean)
    {
        // A comment without an id sends no request.
        data.id?.apply {
            activity.presenter
                    .sendDeleteComment(activity.mangaId, this)
        }
    }
}
