/*
 * Keeps the comment input's placeholder and send button in step with the typed text. After every
 * edit it shows or hides the comment icon and hint and recolors the send button.
 */
package com.garrero.app.partManga.activity

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.garrero.app.R
import com.lib.libcommon.util.color
import com.lib.libcommon.util.hide as gone
import com.lib.libcommon.util.show as visible
class MangaCommentDetailInputWatcher(private val activity: MangaCommentDetailActivity) : TextWatcher
{
    override fun afterTextChanged(s: Editable?)
    {
        val content = activity.findViewById<EditText>(R.id.editComment).text.toString()
        // The text is read from editComment rather than from s, and it is trimmed, so input of
        // only spaces or line breaks counts as empty and brings the placeholder back.
        if (content.trim().isEmpty())
        {
            activity.findViewById<ImageView>(R.id.iconComment).visible()
            activity.findViewById<TextView>(R.id.txtHint).visible()
            // The empty and non-empty branches give the send button's text different color
            // resources.
            activity.findViewById<TextView>(R.id.btnSend)
                    .setTextColor(activity.color(2131034396))
        }
        else
        {
            activity.findViewById<ImageView>(R.id.iconComment).gone()
            activity.findViewById<TextView>(R.id.txtHint).gone()
            activity.findViewById<TextView>(R.id.btnSend).setTextColor(activity.color(2131034390))
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
    {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
    {
    }
}
