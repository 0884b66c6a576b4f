package com.garrero.app.partHome.fragment

import com.garrero.app.partHome.bean.BannerBean

object DiscoverHotFragmentBannerListClosure2 : () -> ArrayList<BannerBean> {
    override fun invoke(): ArrayList<BannerBean> {
        return arrayListOf()
    }
}
