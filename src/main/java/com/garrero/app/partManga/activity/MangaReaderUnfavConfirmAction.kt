/*
 * Calls the presenter's sendFav with the activity's mangaId and false.
 */
package com.garrero.app.partManga.activity

class MangaReaderUnfavConfirmAction(private val activity: MangaReaderBaseActivity) : Function0<Unit> {
    override fun invoke() {
        activity.presenter.sendFav(activity.mangaId, false)
    }
}
