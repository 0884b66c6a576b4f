/*
 * Pairs the discover sort view and presenter: the view takes a tag list and paged manga with a
 * total, and each getMangaList call passes a refresh flag plus all four filter values, any of
 * which may be null.
 */
package com.garrero.app.partHome.mvp.contract

import com.lib.libcommon.base.BaseContract
import com.garrero.app.partHome.bean.SortMangaListBean
import com.garrero.app.partHome.bean.SortTagBean

/**
 * Title: DiscoverSortContract
 */
interface DiscoverSortContract : BaseContract {
    interface View : BaseContract.View<Presenter> {
        fun setTagList(list: List<SortTagBean>)
        fun setMangaList(list: List<SortMangaListBean>, total: Int, isRefresh: Boolean)
    }

    interface Presenter : BaseContract.Presenter {
        fun getAllData()
        fun getMangaList(isRefresh: Boolean, tagResult: Int?, statResult: Int?, sortResult: Int?, payResult: Int?)
    }
}
