/*
 * Holds one search hit; every field is nullable and defaults to null, so a bean can be built with
 * any field left out.
 */
package com.garrero.app.partSearch.bean

import com.lib.libcommon.bean.BaseBean

data class MangaSearchListBean(
        var id: Int? = null,
        var title: String? = null,
        var verticalImageUrl: String? = null,
        var authorName: String? = null,
        var tags: List<String>? = null,
        var newChapterSerialNum: String? = null
) : BaseBean()
