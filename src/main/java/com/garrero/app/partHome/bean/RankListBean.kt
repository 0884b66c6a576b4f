/*
 * One ranking entry with id, title, summary, tag names and portrait cover; popularity is a String,
 * not a number.
 */
package com.garrero.app.partHome.bean

import com.lib.libcommon.bean.BaseBean

data class RankListBean(
    var id: Int? = null,//资源ID
    var simpleDesc: String? = null,//简介
    var tags: List<String>? = null,//类型标签
    var title: String? = null,//漫画名字
    var totalPopularityCount: String? = null,//热度
    var verticalImageUrl: String? = null,//竖版封面
) : BaseBean()
