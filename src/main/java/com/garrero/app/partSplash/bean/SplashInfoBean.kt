/*
 * Holds the splash image URL, which stays null when absent.
 */
package com.garrero.app.partSplash.bean

import com.lib.libcommon.bean.BaseBean

data class SplashInfoBean(
    var url:String? = null
):BaseBean()
