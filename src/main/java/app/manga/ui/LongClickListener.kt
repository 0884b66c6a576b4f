/*
 * A long-click listener that returns false for a null view and otherwise returns the lambda's
 * Boolean.
 */
package app.manga.ui

import android.view.View

class LongClickListener(
    private val action: (View) -> Boolean
): View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean = v != null && action(v)
}
