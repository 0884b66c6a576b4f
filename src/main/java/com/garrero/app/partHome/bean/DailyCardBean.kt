/*
 * Holds one daily-update card returned by getDailyCards; every field is nullable and defaults to
 * null.
 */
package com.garrero.app.partHome.bean

import com.lib.libcommon.bean.BaseBean

data class DailyCardBean(
    var verticalImageUrl: String? = null,
    var comicWorkId: Int? = null,
    var sort: Int? = null,
    var serialDays: String? = null,
    var title: String? = null,
    var tags: List<String>? = null,
) : BaseBean()
