/*
 * Builds a new ChapterBottomSheetDialog on each call and sets ascending to false before returning
 * it.
 */
package com.garrero.app.partManga.activity

import com.garrero.app.dialog.bottomSheet.ChapterBottomSheetDialog

object MangaReaderChapterDialogFactory : Function0<ChapterBottomSheetDialog> {
    override fun invoke(): ChapterBottomSheetDialog {
        val dialog = ChapterBottomSheetDialog()
        // The flag is set before the dialog leaves this factory.
        dialog.ascending = false
        return dialog
    }
}
