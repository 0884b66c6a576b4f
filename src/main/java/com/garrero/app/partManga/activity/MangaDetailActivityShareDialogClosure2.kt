/*
 * Factory that returns a new ShareBottomSheetDialog on every call, and no instance is cached.
 */
package com.garrero.app.partManga.activity

import com.garrero.app.dialog.bottomSheet.ShareBottomSheetDialog

object MangaDetailActivityShareDialogClosure2 : () -> ShareBottomSheetDialog
{
    override fun invoke(): ShareBottomSheetDialog = ShareBottomSheetDialog()
}
