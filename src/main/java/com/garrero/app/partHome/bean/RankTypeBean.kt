/*
 * Names one ranking list by id and display name, both nullable.
 */
package com.garrero.app.partHome.bean

import com.lib.libcommon.bean.BaseBean

data class RankTypeBean(
    var id: Int? = null,//资源ID
    var rankName: String? = null//榜单名称
) : BaseBean()
