/*
 * A stateless callback object whose invoke does nothing and returns Unit.
 */
package com.garrero.app.partManga.activity

object MangaReaderBaseActivityUnfavDialogClosure2x1x1 : Function0<Unit> {
    override fun invoke() {
    }
}
