package com.garrero.app.partHome.bean

import com.lib.libcommon.bean.BaseBean

/**
 * 功能:首页漫画列表
 */
data class HotMangaBean(
    var list: List<HotMangaListBean>? = null,
    var total: Int? = null
): BaseBean()
