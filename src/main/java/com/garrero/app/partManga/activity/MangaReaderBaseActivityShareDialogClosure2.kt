/*
 * A factory callback that builds a new ShareBottomSheetDialog on every invocation.
 */
package com.garrero.app.partManga.activity

import com.garrero.app.dialog.bottomSheet.ShareBottomSheetDialog

object MangaReaderBaseActivityShareDialogClosure2 : Function0<Any?> {
    /**
     * The return type is narrowed to the non-null Any.
     */
    override fun invoke(): Any {
        return ShareBottomSheetDialog()
    }
}
