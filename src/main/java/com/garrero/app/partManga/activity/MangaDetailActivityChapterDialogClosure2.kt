/*
 * Factory for the chapter bottom sheet: each invocation builds a new ChapterBottomSheetDialog
 * instead of reusing one.
 */
package com.garrero.app.partManga.activity

import com.garrero.app.dialog.bottomSheet.ChapterBottomSheetDialog

object MangaDetailActivityChapterDialogClosure2 : () -> ChapterBottomSheetDialog
{
    override fun invoke(): ChapterBottomSheetDialog = ChapterBottomSheetDialog()
}
