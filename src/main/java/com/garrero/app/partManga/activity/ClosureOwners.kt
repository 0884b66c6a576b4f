package com.garrero.app.partManga.activity

import com.garrero.app.partManga.bean.CommentListBean

// 闭包类持有的外部页面 (owner.activity 即页面本身)
typealias MenuDialogOwner = MangaCommentDetailActivity
typealias PaidDialogCreator = MangaReaderBaseActivity
typealias UnfavDialogCreator = MangaReaderBaseActivity
typealias UnfavDialogOwner = MangaDetailActivity

internal val MangaCommentDetailActivity.activity get() = this
internal val MangaReaderBaseActivity.activity get() = this
internal val MangaDetailActivity.activity get() = this

// 可删除: 自己的评论
object DeleteOption {
    operator fun contains(comment: CommentListBean) = MangaCommentDetailActivityMenuDialogClosure2x2(comment)
}
