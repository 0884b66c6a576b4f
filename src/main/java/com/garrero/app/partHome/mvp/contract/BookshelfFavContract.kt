/*
 * Pairs the bookshelf favourites view with its presenter: the presenter loads pages and deletes by
 * id, and the view receives pages with a total and a refresh flag, or the deleted ids.
 */
package com.garrero.app.partHome.mvp.contract

import com.lib.libcommon.base.BaseContract
import com.garrero.app.partHome.bean.FavListBean

/**
 * Title: BookshelfFavContract
 */
interface BookshelfFavContract : BaseContract {
    interface View : BaseContract.View<Presenter> {
        fun setFavList(list: List<FavListBean>, total: Int, isRefresh: Boolean)
        fun delSuccess(list: List<Int>)
    }

    interface Presenter : BaseContract.Presenter {
        fun getFavList(isRefresh: Boolean)
        fun delFav(list: List<Int>)
    }
}
