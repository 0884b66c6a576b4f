/*
 * When run, focuses the comment editor of the comment list screen and asks the input method
 * manager to open the soft keyboard for that editor.
 */
package app.manga.listener

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.garrero.app.R
import com.garrero.app.partManga.activity.MangaCommentActivity

class CommentInputShowRunnable(
        private val activity: MangaCommentActivity
) : Runnable {
    override fun run() {
        // Focus comes first because showSoftInput acts on the view that has focus.
        activity.findViewById<EditText>(R.id.editComment).requestFocus();
        val imm: InputMethodManager = activity.findViewById<EditText>(R.id.editComment).context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager;
        imm.showSoftInput(activity.findViewById(R.id.editComment), 0);
    }
}
