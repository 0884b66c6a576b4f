package com.garrero.app.dialog.bottomSheet

import androidx.annotation.ColorRes
import androidx.annotation.StringRes

import com.garrero.app.partManga.bean.CommentListBean

import common.ext.base.core.resColor
import common.ext.base.core.resStr

class MenuData(
    @StringRes name: Int,
    @ColorRes color: Int,
    val clickListener: (CommentListBean) -> Unit,
    val visibilityPredicate: (CommentListBean) -> Boolean

) {

    val label: String = name.resStr()

    val textColor: Int = color.resColor()

}
