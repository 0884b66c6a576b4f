/*
 * Holds one favourite-list comic entry; every field is nullable and null by default, except
 * isChecked, which starts false.
 */
package com.garrero.app.partHome.bean

import com.lib.libcommon.bean.BaseBean

data class FavListBean(
    var comicWorkId: Int? = null,
    var lastReadChapter: String? = null,
    var newChapterSerialNum: String? = null,
    var title: String? = null,
    var verticalImageUrl: String? = null,
    var shelfStatus: Int? = null,
    var isChecked: Boolean = false,//是否选中
) : BaseBean()
