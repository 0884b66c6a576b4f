/*
 * Pairs the discover hot view and presenter: the presenter has a combined load beside separate
 * banner and hot-list loads, and the view takes three lists, of which only the new-manga one is
 * nullable.
 */
package com.garrero.app.partHome.mvp.contract

import com.lib.libcommon.base.BaseContract
import com.garrero.app.partHome.bean.BannerBean
import com.garrero.app.partHome.bean.HotMangaListBean
import com.garrero.app.partHome.bean.NewMangaListBean

/**
 * Title: DiscoverHotContract
 */
interface DiscoverHotContract : BaseContract {
    interface View : BaseContract.View<Presenter> {
        fun setBannerList(list: List<BannerBean>)
        fun setNewMangaList(list: List<NewMangaListBean>?)
        fun setHotMangaList(list: List<HotMangaListBean>)
    }

    interface Presenter : BaseContract.Presenter {
        fun getAll()
        fun getBannerData()
        fun getHotMangaListData()
    }
}
