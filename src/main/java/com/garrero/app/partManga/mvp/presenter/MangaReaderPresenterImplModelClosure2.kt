/*
 * Supplies a new MangaRepository on each invocation, as a no-argument function object.
 */
package com.garrero.app.partManga.mvp.presenter

import model.manga.MangaRepository

object MangaReaderPresenterImplModelClosure2 : () -> MangaRepository {
    override fun invoke() = MangaRepository()
}
