// Stand-in for AndroidAutoSize (not served here): the sub-units choice.
package me.jessyan.autosize.unit

/**
 * The library's IN and MM values are missing here.
 */
enum class Subunits { NONE, PT }
