/*
 * Hides the given bottom LinearLayout after calling the activity's applyImmersionBar with both
 * arguments false.
 */
package com.garrero.app.partManga.activity

import android.widget.LinearLayout

import com.lib.libcommon.util.ViewUtils
class MangaReaderBottomBarHideAction(
    private val layout: LinearLayout,
    private val activity: MangaReaderBaseActivity
) : Function0<Unit> {
    override fun invoke() {
        // The show action passes true first, so the two calls differ only there.
        activity.applyImmersionBar(false, false)
        ViewUtils.hide(layout)
    }
}
