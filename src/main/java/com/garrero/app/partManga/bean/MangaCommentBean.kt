/*
 * Holds a list of comment records and their total count.
 */
package com.garrero.app.partManga.bean

import com.lib.libcommon.bean.BaseBean

data class MangaCommentBean(
    var list: List<MangaCommentListBean>? = null,
    var total: Int? = null
) : BaseBean()
