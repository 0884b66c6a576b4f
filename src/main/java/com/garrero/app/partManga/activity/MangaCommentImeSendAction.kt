/*
 * Routes the keyboard send action through the send button's click handler, so both paths behave
 * alike.
 */
package com.garrero.app.partManga.activity

import android.widget.TextView
import com.garrero.app.R

class MangaCommentImeSendAction(
    val activity: MangaCommentActivity
) : () -> Unit {

    override fun invoke() {
        activity.findViewById<TextView>(R.id.btnSend).callOnClick()
    }
}
