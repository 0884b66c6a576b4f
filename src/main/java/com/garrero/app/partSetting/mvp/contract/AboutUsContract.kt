/*
 * Pairs an about-us presenter, which fetches the data, with a view that receives it as an
 * AboutUsBean.
 */
package com.garrero.app.partSetting.mvp.contract

import com.lib.libcommon.base.BaseContract
import com.garrero.app.partSetting.bean.AboutUsBean

interface AboutUsContract :BaseContract{

    interface Presenter : BaseContract.Presenter {
        fun getAboutUs()
    }

    interface View : BaseContract.View<Presenter> {
        fun setAboutUs(bean: AboutUsBean)
    }

}
