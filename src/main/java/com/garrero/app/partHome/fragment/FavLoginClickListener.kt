/*
 * Sends a signed-out user to LoginActivity, started from the fragment's activity; when the cached
 * user or its userInfoBO is null the activity opens, otherwise the click does nothing.
 */
package com.garrero.app.partHome.fragment

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.cache.AppCache
import app.util.CommonUtil
import com.garrero.app.partLogin.activity.LoginActivity

/**
 * 未登录时跳转到登录页
 */
class FavLoginClickListener(val fragment: BookshelfFavFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        val launcher: FragmentActivity = fragment.getFragmentActivity()
        if (AppCache.userCache.getUser()?.userInfoBO == null) {
            CommonUtil.startActivityOfClass(
                launcher,
                LoginActivity::class.java
            )
        }
    }
}
