/*
 * Describes one menu row. Its label text and color are resolved once from resource ids at
 * construction, and it carries a click action and a visibility predicate that by default shows the
 * row for every comment.
 */
package com.garrero.app.dialog.bottomSheet

import androidx.annotation.ColorRes
import androidx.annotation.StringRes

import com.garrero.app.partManga.bean.CommentListBean

import com.lib.libcommon.util.resColor
import com.lib.libcommon.util.stringOf as resStr
class MenuData(
    @StringRes name: Int,
    @ColorRes color: Int,
    val clickListener: (CommentListBean) -> Unit,
    val visibilityPredicate: (CommentListBean) -> Boolean = MenuAlwaysVisiblePredicate.INSTANCE

) {

    val label: String = name.resStr()

    val textColor: Int = color.resColor()

}
