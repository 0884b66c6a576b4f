package com.garrero.app.partManga.activity

import com.garrero.app.partManga.bean.CommentListBean
import com.garrero.app.partManga.mvp.contract.MangaCommentDetailContract

class MangaCommentDetailActivityMenuDialogClosure2x3(private val owner: MenuDialogOwner) : (CommentListBean) -> Unit
{
    override fun invoke(data: CommentListBean)
    {
        data.id?.apply {
            (owner.activity.presenter as MangaCommentDetailContract.Presenter)
                    .sendDeleteComment(owner.activity.mangaId, this)
        }
    }
}
