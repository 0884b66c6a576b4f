/*
 * After each edit, reads the comment box directly rather than the Editable argument, then trims
 * the text. Whitespace-only text counts as empty: it hides the comment icon and hint and gives the
 * send button one colour. Any other text shows both views and applies a second colour.
 */
package com.garrero.app.partManga.activity

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lib.libcommon.util.getColor
import com.lib.libcommon.util.hide
import com.lib.libcommon.util.show
import com.garrero.app.R

class MangaCommentInputWatcher(
    val activity: MangaCommentActivity
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        val text = activity.findViewById<EditText>(R.id.editComment).text.toString().trim()
        if (text.isEmpty()) {
            activity.findViewById<ImageView>(R.id.iconComment).hide()
            activity.findViewById<TextView>(R.id.txtHint).hide()
            activity.findViewById<TextView>(R.id.btnSend).setTextColor(getColor(activity, 2131034396))
        } else {
            activity.findViewById<ImageView>(R.id.iconComment).show()
            activity.findViewById<TextView>(R.id.txtHint).show()
            activity.findViewById<TextView>(R.id.btnSend).setTextColor(getColor(activity, 2131034390))
        }
    }

    /**
     * Only afterTextChanged does work. TextWatcher requires these two callbacks, so they are left
     * empty.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
