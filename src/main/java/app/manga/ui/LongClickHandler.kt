/*
 * Forwards long clicks, even with a null view, to a receiver lambda and returns its Boolean.
 */
package app.manga.ui

import android.view.View

class LongClickHandler(
    private val action: View?.() -> Boolean
): View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean = v.action()
}
