/*
 * Reacts to focus changes on the comment input of the comment activity. If the input gains focus
 * while a user is logged in, the immersion bar is switched and the input cover fades in over 100
 * ms. If it gains focus with no user logged in, the login screen opens and the input gives up
 * focus. When the input loses focus, the bar is restored, the activity's current comment is set to
 * null and the cover fades out.
 */
package app.manga.listener;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lib.libcommon.base.BaseActivity;
import com.garrero.app.R;
import com.garrero.app.partGeneral.bean.UserBean;
import com.garrero.app.partLogin.activity.LoginActivity;
import com.garrero.app.partManga.activity.MangaCommentActivity;

import app.cache.AppCache;
import com.garrero.app.util.ViewAnimUtil;

public final class CommentFocusChangeListener implements View.OnFocusChangeListener {

    public final MangaCommentActivity activity;

    public CommentFocusChangeListener(MangaCommentActivity activity) { this.activity = activity; }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            UserBean user = AppCache.userCache.load();
            // A user counts as logged in only if a cached bean exists and its getUserInfoBO() is
            // non-null; a missing bean counts as logged out.
            boolean isLogin = (user != null ? user.getUserInfoBO() : null) != null;
            if (isLogin) {
                activity.applyImmersionBar(false, false, null);
                ViewAnimUtil.fadeIn(activity._$_findCachedViewById(R.id.commentInputCover), 100L);
            }
            else {
                // 未登录时跳转登录页，并放弃输入框焦点
                UserBean latestUser = AppCache.userCache.load();
                // If the clearFocus call below takes focus away, this listener runs again with
                // hasFocus false and takes the restore branch.
                if ((latestUser != null ? latestUser.getUserInfoBO() : null) == null) {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }
                ((EditText) activity._$_findCachedViewById(R.id.editComment)).clearFocus();
            }
        }
        else {
            activity.applyImmersionBar(true, false, null);
            activity.setCurrentComment(null);
            ViewAnimUtil.fadeOut(activity._$_findCachedViewById(R.id.commentInputCover), 100L);
        }
    }
}
