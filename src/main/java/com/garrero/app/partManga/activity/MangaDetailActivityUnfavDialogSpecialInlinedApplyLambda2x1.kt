package com.garrero.app.partManga.activity

import com.garrero.app.partManga.mvp.contract.MangaDetailContract

class MangaDetailActivityUnfavDialogSpecialInlinedApplyLambda2x1(private val owner: UnfavDialogOwner) : () -> Unit
{
    override fun invoke()
    {
        (owner.activity.presenter as MangaDetailContract.Presenter)
                .sendFav(owner.activity.mangaId, false)
    }
}
