/*
 * Returns a new, empty BannerBean list on each invocation.
 */
package com.garrero.app.partHome.fragment

import com.garrero.app.partHome.bean.BannerBean

object EmptyBannerListFactory : () -> ArrayList<BannerBean> {
    override fun invoke(): ArrayList<BannerBean> {
        return arrayListOf()
    }
}
