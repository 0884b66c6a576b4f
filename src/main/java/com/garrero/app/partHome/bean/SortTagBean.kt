package com.garrero.app.partHome.bean

import com.lib.libcommon.bean.BaseBean

/**
 * 分类的 tag
 */
class SortTagBean(
    var id: Int? = null,//					int	类别 id
    var name: String? = null,//					string	类别名称
    var type: Int? = null//					int	类别类型
) : BaseBean()
