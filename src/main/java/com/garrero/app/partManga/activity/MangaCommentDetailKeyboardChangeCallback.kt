/*
 * Reacts to keyboard changes reported as a count: any value of zero or below clears focus from the
 * comment field, and positive counts are ignored.
 */
package com.garrero.app.partManga.activity

import android.widget.EditText
import com.garrero.app.R

class MangaCommentDetailKeyboardChangeCallback(private val activity: MangaCommentDetailActivity) : (Int) -> Unit
{
    override fun invoke(count: Int)
    {
        if (count <= 0)
        {
            activity.findViewById<EditText>(R.id.editComment).clearFocus()
        }
    }
}
