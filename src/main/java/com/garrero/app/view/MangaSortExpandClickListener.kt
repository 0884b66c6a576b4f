/*
 * Each click flips the sort view's expanded state, passing true to setExpanded.
 */
package com.garrero.app.view

import android.view.View

class MangaSortExpandClickListener(
    private val sortView: MangaSortView
) : (View) -> Unit {
    override fun invoke(view: View) {
        sortView.setExpanded(!sortView.expanded, true)
    }
}
