/*
 * A stateless callback object whose invoke does nothing and returns Unit.
 */
package com.garrero.app.partManga.activity

object MangaReaderBaseActivityHideOrShowMenuClosure3x1 : Function0<Unit> {
    override fun invoke() {
    }
}
