package com.garrero.app.partManga.activity

class MangaDetailActivityUnfavDialogSpecialInlinedApplyLambda2x1(private val activity: MangaDetailActivity) : () -> Unit
{
    override fun invoke()
    {
        activity.presenter
                .sendFav(activity.mangaId, false)
    }
}
