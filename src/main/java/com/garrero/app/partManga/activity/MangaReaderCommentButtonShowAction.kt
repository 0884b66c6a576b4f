/*
 * Shows the given FrameLayout through ViewUtils when invoked and changes no other view or state.
 */
package com.garrero.app.partManga.activity

import android.widget.FrameLayout

import com.lib.libcommon.util.ViewUtils
class MangaReaderCommentButtonShowAction(private val layout: FrameLayout) : Function0<Unit> {
    override fun invoke() {
        ViewUtils.show(layout)
    }
}
