/*
 * Describes one comic entry; all seven fields, including the tag list and both image URLs, are
 * nullable and default to null.
 */
package com.garrero.app.partHome.bean

import com.lib.libcommon.bean.BaseBean

data class HotMangaListBean(
    var id: Int? = null,
    var tags: List<String>? = null,
    var title: String? = null,
    var coverImageUrl: String? = null,
    var verticalImageUrl: String? = null,
    var authorName: String? = null,
    var newChapterSerialNum: String? = null
): BaseBean()
