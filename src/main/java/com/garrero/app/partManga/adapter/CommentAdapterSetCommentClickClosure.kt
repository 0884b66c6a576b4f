/*
 * Throttles taps on a comment row's views to one per 500 ms, using the adapter's shared
 * lastClickTime. It then routes by view id to the user, sub-comment or content callback, passing
 * the CommentListBean from the view's tag.
 */
package com.garrero.app.partManga.adapter

import android.view.View
import com.garrero.app.R
import com.garrero.app.partManga.bean.CommentListBean

/**
 * CommentAdapter - 点击事件辅助类
 */
class CommentAdapterSetCommentClickClosure(private val receiver: CommentAdapter) : (View) -> Unit {
    override fun invoke(view: View) {
        if (System.currentTimeMillis() - receiver.lastClickTime >= 500) {
            // The timestamp is stored before the tag check, so even a tap on an untagged view
            // starts the window.
            receiver.lastClickTime = System.currentTimeMillis()
            val bean = view.tag as? CommentListBean ?: return
            when (view.id) {
                R.id.userRoot -> receiver.clickListener?.userClick(bean)
                R.id.cardViewSubComment, R.id.layoutSubComment, R.id.subCommentRoot, R.id.moreRoot -> receiver.clickListener?.subCommentClick(bean)
                R.id.tvContent, R.id.commentRoot, R.id.txtComment -> receiver.clickListener?.contentClick(bean)
            }
        }
    }
}
