/*
 * Shared callback whose invocation changes no state and sends nothing.
 */
package com.garrero.app.partManga.activity

object MangaDetailActivityUnfavDialogClosure2x1x1 : () -> Unit
{
    override fun invoke()
    {
        // no-op
    }
}
