package com.garrero.app.partManga.activity

import android.widget.LinearLayout

import common.util.view.ext.ViewUtils

class MangaReaderBaseActivityHideOrShowMenuInlinedLetLambda1(
    private val layout: LinearLayout,
    private val activity: MangaReaderBaseActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.setStatusBarVisible(false, false)
        ViewUtils.hide(layout)
    }
}
