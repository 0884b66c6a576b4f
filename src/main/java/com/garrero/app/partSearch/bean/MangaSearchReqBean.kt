/*
 * Carries the title text for a search request; it is null by default.
 */
package com.garrero.app.partSearch.bean

import com.lib.libcommon.bean.ReqBean

class MangaSearchReqBean(
        var title: String? = null
) : ReqBean()
