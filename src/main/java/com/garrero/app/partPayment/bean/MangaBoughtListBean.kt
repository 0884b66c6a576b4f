/*
 * Holds one entry of the list in MangaBoughtBean: comic id, work name, cover URL, chapter markers,
 * payCount, viewMethod and shelfStatus. Every field is nullable and defaults to null.
 */
package com.garrero.app.partPayment.bean

import com.lib.libcommon.bean.BaseBean

data class MangaBoughtListBean(

    var comicId: Int? = null,
    var lastComicIndex: Int? = null,
    var lastChapterSerialNum: String? = null,
    var index: String? = null,
    var newChapterSerialNum: String? = null,
    var payCount: String? = null,
    var comicWorkName: String? = null,
    var coverUrl: String? = null,
    var viewMethod: Int? = null,
    var shelfStatus: Int? = null

) : BaseBean()
