/*
 * On click, sends the comment box text for the current manga through the presenter if the text is
 * not blank. Reply details are taken from activity.currentComment when one is set.
 */
package com.garrero.app.partManga.activity

import android.view.View
import android.widget.EditText
import com.garrero.app.R
import com.garrero.app.partManga.bean.CommentListSubBean

class MangaCommentSendClickListener(
    val activity: MangaCommentActivity
) : (View) -> Unit {

    override fun invoke(view: View) {
        val editText = activity.findViewById<EditText>(R.id.editComment)
        val content = editText.text
        if (content.trim().isNotEmpty()) {
            activity.presenter.sendComment(
                    activity.mangaId,
                    activity.mangaBean?.title,
                    activity.findViewById<EditText>(R.id.editComment).text.toString(),
                    activity.currentComment != null,
                    (activity.currentComment as? CommentListSubBean)?.parentId ?: activity.currentComment?.id,
                    activity.currentComment?.userId,
                    activity.currentComment?.id,
                    activity.currentComment?.name
            )
        }
    }

}
