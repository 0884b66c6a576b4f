/*
 * Holds an id, newest chapter serial and shelf status, each nullable.
 */
package com.garrero.app.partHome.bean

import com.lib.libcommon.bean.BaseBean

data class HistoryStatusBean(
    var id: Int? = null,
    var newChapterSerialNum: String? = null,
    var shelfStatus: Int? = null
): BaseBean()
