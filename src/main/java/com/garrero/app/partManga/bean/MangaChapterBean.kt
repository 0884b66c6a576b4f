/*
 * Holds one page of chapter records and their total count.
 */
package com.garrero.app.partManga.bean

import com.lib.libcommon.bean.BaseBean

data class MangaChapterBean(
    var records: List<MangaChapterListBean>? = null,
    var total: Int? = null
) : BaseBean()
