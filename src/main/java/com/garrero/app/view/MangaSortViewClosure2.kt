package com.garrero.app.view

import android.view.View

class MangaSortViewClosure2(
    private val sortView: MangaSortView
) : (View) -> Unit {
    override fun invoke(view: View) {
        sortView.setExpanded(!sortView.expanded, true)
    }
}
