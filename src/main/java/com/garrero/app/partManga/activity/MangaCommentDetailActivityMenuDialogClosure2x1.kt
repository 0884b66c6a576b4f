package com.garrero.app.partManga.activity

import com.garrero.app.partManga.bean.CommentListBean

class MangaCommentDetailActivityMenuDialogClosure2x1(private val owner: MenuDialogOwner) : (CommentListBean) -> Unit
{
    override fun invoke(data: CommentListBean)
    {
        owner.activity.scrollToComment(data)
    }
}
