/*
 * Pairs the splash view and presenter: the presenter exposes getSplashData, and the view takes
 * setInfo with nullable SplashInfoBean or forceUpdate with UpdateBean.
 */
package com.garrero.app.partSplash.mvp.contract

import com.lib.libcommon.base.BaseContract
import com.garrero.app.partGeneral.bean.UpdateBean
import com.garrero.app.partSplash.bean.SplashInfoBean

interface SplashContract :BaseContract{

    interface View : BaseContract.View<Presenter> {

        fun setInfo(splashInfo: SplashInfoBean?)

        fun forceUpdate(updateBean: UpdateBean)
    }


    interface Presenter :BaseContract.Presenter{
        fun getSplashData()

    }
}
