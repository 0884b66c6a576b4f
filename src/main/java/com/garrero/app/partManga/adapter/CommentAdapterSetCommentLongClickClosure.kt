/*
 * Long-press handler that passes the tagged CommentListBean to the adapter's listener and reports
 * the press as consumed, or returns false when there is no such tag.
 */
package com.garrero.app.partManga.adapter

import android.view.View
import com.garrero.app.partManga.bean.CommentListBean

/**
 * CommentAdapter - 长按事件辅助类
 */
class CommentAdapterSetCommentLongClickClosure(private val receiver: CommentAdapter) : (View) -> Boolean {
    override fun invoke(view: View): Boolean {
        val bean = view.tag as? CommentListBean ?: return false
        receiver.clickListener?.contentLongClick(bean)
        return true
    }
}
