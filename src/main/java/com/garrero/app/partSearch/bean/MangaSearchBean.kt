/*
 * Holds one page of search hits and the total match count.
 */
package com.garrero.app.partSearch.bean

import com.lib.libcommon.bean.BaseBean

data class MangaSearchBean(
        var list: List<MangaSearchListBean>? = null,
        var total: Int? = null
) : BaseBean()
