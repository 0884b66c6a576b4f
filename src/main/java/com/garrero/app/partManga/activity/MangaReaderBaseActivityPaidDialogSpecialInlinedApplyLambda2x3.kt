package com.garrero.app.partManga.activity

/**
 * Closes reader from the paid dialog.
 */
class MangaReaderBaseActivityPaidDialogSpecialInlinedApplyLambda2x3(
    private val owner: PaidDialogCreator
) : Function0<Unit> {
    override fun invoke() {
        // Only finishes the owner's activity; no payment or navigation happens first.
        owner.activity.finish()
    }
}
