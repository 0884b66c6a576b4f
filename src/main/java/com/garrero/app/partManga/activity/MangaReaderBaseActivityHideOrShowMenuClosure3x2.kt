package com.garrero.app.partManga.activity

import android.widget.FrameLayout

import common.util.view.ext.ViewUtils

class MangaReaderBaseActivityHideOrShowMenuClosure3x2(private val layout: FrameLayout) : Function0<Unit> {
    override fun invoke() {
        ViewUtils.hide(layout)
    }
}
