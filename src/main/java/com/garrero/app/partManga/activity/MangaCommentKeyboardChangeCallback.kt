/*
 * Clears focus from the comment box whenever the reported keyboard height is zero or less.
 */
package com.garrero.app.partManga.activity

import android.widget.EditText
import com.garrero.app.R

class MangaCommentKeyboardChangeCallback(
    val activity: MangaCommentActivity
): (Int) -> Unit {

    override fun invoke(height: Int) {
        if (height <= 0) {
            activity.findViewById<EditText>(R.id.editComment).clearFocus()
        }
    }
}
