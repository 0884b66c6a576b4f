package com.garrero.app.partHome.bean

import com.lib.libcommon.bean.ReqBean

/**
 * Popularity ordering is on by default; unset filters stay null.
 */
data class MangaSortReqBean(
    var isOrderByCollectNum: Boolean = false,//按点赞
    var isOrderByNewChapterUp: Boolean = false,//按更新时间
    var isOrderByPopularity: Boolean = true,//排行 默认是true
    var serialFlag: Int? = null,//连载 完结
    var payType: Int? = null,//漫画条件
    var tagId: Int? = null//漫画标签
) : ReqBean()
