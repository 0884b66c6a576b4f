package com.garrero.app.partManga.bean

import com.lib.libcommon.bean.ReqBean

/**
 * 漫画章节数据
 */
data class MangaChapterReqBean(
    /**
     * 漫画id
     */
    var comicWorkId:Int? = null,
    var isAcs:Boolean? = null
) : ReqBean()
