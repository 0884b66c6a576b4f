/*
 * Describes one manga by id, title and summary, with landscape and portrait cover URLs, all
 * nullable.
 */
package com.garrero.app.partHome.bean

import com.lib.libcommon.bean.BaseBean

data class NewMangaListBean(
    var id: Int? = null,//漫画id
    var simpleDesc: String? = null,//简介
    var title: String? = null,//标题
    var coverImageUrl: String? = null,//横幅封面
    var verticalImageUrl: String? = null//竖版封面
) : BaseBean()
