/*
 * Lets the keyboard's send action reuse the send button's click handler, so both paths run the
 * same send logic.
 */
package com.garrero.app.partManga.activity

import android.widget.TextView
import com.garrero.app.R

class MangaCommentDetailImeSendAction(private val activity: MangaCommentDetailActivity) : () -> Unit
{
    override fun invoke()
    {
        activity.findViewById<TextView>(R.id.btnSend).callOnClick()
    }
}
