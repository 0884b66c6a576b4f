/*
 * Represents a whole chapter as one item holding all its page URLs, with type holding NORMAL or
 * the PREV or NEXT value from the companion.
 */
package com.garrero.app.partManga.bean

import com.lib.libcommon.bean.BaseBean

data class MangaVerticalChapterBean(
        var chapterId: Int,
        var urls: List<String> = emptyList(),
        /** 默认值为NORMAL(0) */
        var type: Int = NORMAL,
        var loaded: Boolean = false) : BaseBean() {

    override fun toString(): String {
        return "MangaVerticalChapterBean(chapterId=$chapterId, urls=$urls, type=$type, loaded=$loaded)"
    }

    companion object {
        const val PREV = -1
        const val NORMAL = 0
        const val NEXT = 1
    }

}
