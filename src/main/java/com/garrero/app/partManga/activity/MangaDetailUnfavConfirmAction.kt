/*
 * Confirm action for the unfavorite dialog: asks the presenter to clear the favorite flag for the
 * current manga.
 */
package com.garrero.app.partManga.activity

class MangaDetailUnfavConfirmAction(private val activity: MangaDetailActivity) : () -> Unit
{
    override fun invoke()
    {
        activity.presenter
                .sendFav(activity.mangaId, false)
    }
}
