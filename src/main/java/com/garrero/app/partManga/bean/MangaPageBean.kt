/*
 * Models one page: fromUrls turns a chapter's URL list into numbered NORMAL pages, while
 * createPrev and createNext build URL-less items typed PREV or NEXT.
 */
package com.garrero.app.partManga.bean

import com.lib.libcommon.bean.BaseBean

data class MangaPageBean(
        var chapterId: Int,
        var pageNo: Int = -1,
        var countAll: Int = -1,
        var url: String? = null,
        /** 默认值为NORMAL(0) */
        var type: Int = NORMAL,
        var loaded: Boolean = false) : BaseBean() {

    override fun toString(): String {
        return "MangaPageBean(chapterId=$chapterId, pageNo=$pageNo, countAll=$countAll, url=$url, type=$type, loaded=$loaded)"
    }

    companion object {
        const val PLACETOKEN = Integer.MAX_VALUE
        /**
         * PREV, NORMAL and NEXT are the values stored in type, and marker items keep pageNo and
         * countAll at -1.
         */
        const val PREV = -1
        const val NORMAL = 0
        const val NEXT = 1


        inline fun createPrev(chapterId: Int): MangaPageBean {
            return MangaPageBean(chapterId, type = PREV)
        }

        inline fun createNext(chapterId: Int): MangaPageBean {
            return MangaPageBean(chapterId, type = NEXT)
        }

        /** 创建  */
        fun fromUrls(chapterId: Int, urls: List<String>): ArrayList<MangaPageBean> {
            // Each page gets its zero-based index and the list size, so urls [a, b] yield pageNo 0
            // and 1, both with countAll 2, and an empty list gives an empty result.
            return ArrayList<MangaPageBean>().also {
                urls.forEachIndexed { index, url ->
                    it.add(MangaPageBean(chapterId, index, urls.size, url))
                }
            }
        }

    }
}
