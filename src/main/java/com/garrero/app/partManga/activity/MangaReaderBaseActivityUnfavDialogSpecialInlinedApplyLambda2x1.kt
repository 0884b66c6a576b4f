package com.garrero.app.partManga.activity

import com.garrero.app.partManga.mvp.contract.MangaReaderContract

class MangaReaderBaseActivityUnfavDialogSpecialInlinedApplyLambda2x1(private val owner: UnfavDialogCreator) : Function0<Unit> {
    override fun invoke() {
        val presenter = owner.activity.presenter as MangaReaderContract.Presenter
        presenter.sendFav(owner.activity.mangaId, false)
    }
}
