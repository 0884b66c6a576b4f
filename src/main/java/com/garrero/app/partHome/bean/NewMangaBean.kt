/*
 * Pairs a HotMangaListBean list with a total count, each null by default.
 */
package com.garrero.app.partHome.bean

import com.lib.libcommon.bean.BaseBean

data class NewMangaBean(
    var list: List<HotMangaListBean>? = null,
    var total: Int? = null
) : BaseBean()
