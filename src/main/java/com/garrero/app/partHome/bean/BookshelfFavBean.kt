/*
 * Holds one page of bookshelf results from getFavList: the favorites on that page plus the overall
 * total count.
 */
package com.garrero.app.partHome.bean

import com.lib.libcommon.bean.BaseBean

data class BookshelfFavBean(
    var list: List<FavListBean>? = null,
    var total: Int? = null,
) : BaseBean()
