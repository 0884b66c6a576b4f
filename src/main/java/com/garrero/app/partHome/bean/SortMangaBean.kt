/*
 * Holds a list of manga entries and their total count, both nullable.
 */
package com.garrero.app.partHome.bean

import com.lib.libcommon.bean.BaseBean

/**
 * Both fields default to null when absent.
 */
data class SortMangaBean(
    var list: List<SortMangaListBean>? = null,
    var total: Int? = null
) : BaseBean()
