package com.garrero.app.partManga.activity

class MangaReaderBaseActivityUnfavDialogSpecialInlinedApplyLambda2x1(private val activity: MangaReaderBaseActivity) : Function0<Unit> {
    override fun invoke() {
        activity.presenter.sendFav(activity.mangaId, false)
    }
}
