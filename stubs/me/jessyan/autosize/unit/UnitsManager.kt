// Stand-in for AndroidAutoSize (not served here): which units the adaptation would cover, held only.
package me.jessyan.autosize.unit

class UnitsManager {
    private var supportDP = true
    private var supportSP = true
    private var supportSubunits = Subunits.NONE

    fun setSupportDP(supportDP: Boolean) = apply { this.supportDP = supportDP }

    fun setSupportSP(supportSP: Boolean) = apply { this.supportSP = supportSP }

    fun setSupportSubunits(supportSubunits: Subunits) = apply { this.supportSubunits = supportSubunits }
}
