package com.garrero.app.partHome.bean

import com.lib.libcommon.bean.BaseBean

/**
 * 首页 - 分类查找 - 漫画
 *
 */
data class SortMangaListBean(
    var id: Int? = null,//	integer	漫画 id
    var verticalImageUrl: String? = null,//		path	竖版封面
    var title: String? = null,//		string	漫画标题
    var serialFlag: Int? = null,//		int	连载状态
    var newChapterSerialNum: Int? = null//		int	最新话的话数
) : BaseBean()
