/*
 * A function object that shows a menu row for any comment; INSTANCE is one shared copy, exposed to
 * Java as a static field.
 */
package com.garrero.app.dialog.bottomSheet

import com.garrero.app.partManga.bean.CommentListBean

// 对任何评论都返回 true
class MenuAlwaysVisiblePredicate : (CommentListBean) -> Boolean {

    override fun invoke(bean: CommentListBean): Boolean = true

    companion object {
        @JvmField
        val INSTANCE = MenuAlwaysVisiblePredicate()
    }
}
