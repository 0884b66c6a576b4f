package com.garrero.app.partManga.activity

import android.widget.FrameLayout

import common.util.view.ext.ViewUtils

class MangaReaderBaseActivityHideOrShowMenuClosure5x1(private val layout: FrameLayout) : Function0<Unit> {
    override fun invoke() {
        ViewUtils.show(layout)
    }
}
