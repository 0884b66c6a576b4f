// Stand-in for AndroidAutoSize (not served here): holds the screen-adaptation settings; nothing rescales the density.
package me.jessyan.autosize

import me.jessyan.autosize.unit.UnitsManager

class AutoSizeConfig private constructor() {
    private var baseOnWidth = true
    val unitsManager = UnitsManager()

    fun setBaseOnWidth(baseOnWidth: Boolean) = apply { this.baseOnWidth = baseOnWidth }

    companion object {
        private val instance = AutoSizeConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
