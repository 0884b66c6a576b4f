package com.garrero.app.partManga.activity

import android.widget.LinearLayout

import common.util.view.ext.ViewUtils

class MangaReaderBaseActivityHideOrShowMenuInlinedLetLambda2(
    private val layout: LinearLayout,
    private val activity: MangaReaderBaseActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.setStatusBarVisible(true, false)
        ViewUtils.show(layout)
    }
}
