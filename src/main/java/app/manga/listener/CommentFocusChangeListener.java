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
import d.f.a.a.a_2;

public final class CommentFocusChangeListener implements View.OnFocusChangeListener {

    public final MangaCommentActivity activity;

    public CommentFocusChangeListener(MangaCommentActivity activity) { this.activity = activity; }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            UserBean user = AppCache.userCache.load();
            boolean isLogin = (user != null ? user.getUserInfoBO() : null) != null;
            if (isLogin) {
                BaseActivity.setFullScreen$default(activity, false, false, null, 4, null);
                a_2.a(activity._$_findCachedViewById(R.id.commentInputCover), 100L);
            }
            else {
                // 未登录时跳转登录页，并放弃输入框焦点
                UserBean latestUser = AppCache.userCache.load();
                if ((latestUser != null ? latestUser.getUserInfoBO() : null) == null) {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }
                ((EditText) activity._$_findCachedViewById(R.id.editComment)).clearFocus();
            }
        }
        else {
            BaseActivity.setFullScreen$default(activity, true, false, null, 4, null);
            MangaCommentActivity.setCurrentCommentOf(activity, null);
            a_2.b(activity._$_findCachedViewById(R.id.commentInputCover), 100L);
        }
    }
}
