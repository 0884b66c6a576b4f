/*
 * Pairs the hot recommend view and presenter: each load takes a refresh flag, and the view gets
 * one bean plus that flag.
 */
package com.garrero.app.partHome.mvp.contract

import com.lib.libcommon.base.BaseContract
import com.garrero.app.partHome.bean.HotMangaBean

/**
 * Title: HotRecommendContract
 */
interface HotRecommendContract : BaseContract {
    interface View : BaseContract.View<Presenter> {
        fun setHotMangaList(bean: HotMangaBean, isRefresh: Boolean)
    }

    interface Presenter : BaseContract.Presenter {
        fun getHotMangaList(isRefresh: Boolean)
    }
}
