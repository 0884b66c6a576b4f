/*
 * Static screen metrics, read from the application context's display metrics on each call, plus
 * dp-to-pixel conversion. instance returns the companion itself. The JvmName annotations stop the
 * property getters from clashing on the JVM with the functions of the same name.
 */
package com.lib.framework.utils

import com.lib.framework.BaseApplication

class ScreenUtils {
    companion object {
        val instance: Companion
            get() = this

        @get:JvmName("screenWidthValue")
        val screenWidth: Int
            get() = getScreenWidth()

        @get:JvmName("screenHeightValue")
        val screenHeight: Int
            get() = getScreenHeight()

        fun getScreenWidth(): Int = BaseApplication.context.resources.displayMetrics.widthPixels

        fun getScreenHeight(): Int = BaseApplication.context.resources.displayMetrics.heightPixels

        /**
         * Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.625 is
         * 26.25, which becomes 26.
         */
        fun dp2px(dp: Int): Int = (dp * BaseApplication.context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
