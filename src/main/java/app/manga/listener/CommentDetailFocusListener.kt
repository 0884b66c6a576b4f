/*
 * Handles focus changes on the comment editor of the comment detail screen. If it gains focus with
 * no logged-in user, it opens login and drops focus. Otherwise it switches the immersion bar and
 * fades in the input cover. Losing focus restores the bar, clears the reply target when the editor
 * is empty, and fades the cover out.
 */
package app.manga.listener

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.garrero.app.R
import com.garrero.app.partLogin.activity.LoginActivity
import com.garrero.app.partManga.activity.MangaCommentDetailActivity
import app.cache.AppCache
import com.garrero.app.util.ViewAnimUtil

class CommentDetailFocusListener(
        private val activity: MangaCommentDetailActivity
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            if (AppCache.userCache.currentUser()?.userInfoBO==null){
                if (AppCache.userCache.currentUser()?.userInfoBO==null){
                    activity.startActivity(Intent(activity, LoginActivity::class.java));
                }
                // Clearing focus here calls this listener again with hasFocus false, so the else
                // branch also runs and fades out the cover.
                activity.findViewById<EditText>(R.id.editComment).clearFocus();
                return;
            }
            activity.applyImmersionBar(false, false);
            ViewAnimUtil.fadeIn(activity.findViewById(R.id.commentInputCover), 100);
        } else {
            activity.applyImmersionBar(true, false);
            val text = activity.findViewById<EditText>(R.id.editComment).text;
            if (text==null||text.isEmpty()){
                activity.setReplyTarget(null);
            }
            ViewAnimUtil.fadeOut(activity.findViewById(R.id.commentInputCover), 100);
        }
    }
}
