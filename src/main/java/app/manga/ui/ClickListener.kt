/*
 * Wraps a View lambda as a click listener that ignores clicks with a null view.
 */
package app.manga.ui

import android.view.View

class ClickListener(
    private val action: (View) -> Unit
): View.OnClickListener {

    override fun onClick(v: View?) {
        v?.let(action)
    }
}
