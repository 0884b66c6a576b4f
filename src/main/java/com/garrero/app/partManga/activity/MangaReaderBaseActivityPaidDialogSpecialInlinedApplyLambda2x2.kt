/*
 * Forwards a chapter payment from the paid dialog to the reader activity's presenter.
 */
package com.garrero.app.partManga.activity

import com.garrero.app.partManga.mvp.contract.MangaReaderContract

/**
 * Sends chapter payment request to presenter.
 */
class MangaReaderBaseActivityPaidDialogSpecialInlinedApplyLambda2x2(
    private val owner: PaidDialogCreator
) : Function4<Int, String, Int, Int, Unit> {

    override fun invoke(chapterId: Int, chapterTitle: String, price: Int, coins: Int) {
        val activity = owner.activity
        // The cast throws ClassCastException if the activity's presenter does not implement
        // MangaReaderContract.Presenter.
        val presenter = activity.presenter as MangaReaderContract.Presenter
        // Coins come before price here, the reverse of invoke's order, so invoke(5, "t", 30, 100)
        // passes 100 then 30.
        presenter.payChapter(chapterId, chapterTitle, coins, price)
    }
}
