/*
 * Request object carrying one nullable type value, null unless set.
 */
package com.garrero.app.partHome.bean

import com.lib.libcommon.bean.ReqBean

class MangaRankReqBean(
    var type: Int? = null,
) : ReqBean()
