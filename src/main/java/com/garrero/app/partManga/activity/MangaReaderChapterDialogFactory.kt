package com.garrero.app.partManga.activity

import com.garrero.app.dialog.bottomSheet.ChapterBottomSheetDialog

object MangaReaderChapterDialogFactory : Function0<Any?> {
    override fun invoke(): Any {
        val dialog = ChapterBottomSheetDialog()
        dialog.ascending = false
        return dialog
    }
}
