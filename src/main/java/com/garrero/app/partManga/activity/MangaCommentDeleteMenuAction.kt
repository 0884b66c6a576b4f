/*
 * Asks the activity's presenter to delete the given comment from the current manga. It does
 * nothing when the comment has no id.
 */
package com.garrero.app.partManga.activity

import com.garrero.app.partManga.bean.CommentListBean

class MangaCommentDeleteMenuAction(
    val activity: MangaCommentActivity
) : (CommentListBean) -> Unit {

    override fun invoke(bean: CommentListBean) {
        bean.id?.let { id ->
            activity.presenter.sendDeleteComment(activity.mangaId, id)
        }
    }

}
