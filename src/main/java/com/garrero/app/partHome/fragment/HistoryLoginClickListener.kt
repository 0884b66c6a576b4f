/*
 * Login-prompt handler that reads the cached user and opens LoginActivity when no user or no user
 * info is cached. When the user is logged in, the click does nothing.
 */
package com.garrero.app.partHome.fragment

import android.view.View
import app.util.CommonUtil
import app.cache.AppCache
import com.garrero.app.partLogin.activity.LoginActivity

class HistoryLoginClickListener(val fragment: BookshelfHistoryFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        // requireActivity throws IllegalStateException if the fragment is detached when the click
        // arrives.
        val currentActivity = fragment.requireActivity()
        val userCache = AppCache.userCache
        val userBean = userCache.user
        // A null user and a user without userInfoBO both count as logged out.
        if (userBean?.userInfoBO == null) {
            // 用户未登录，跳转到登录页面
            CommonUtil.startActivityOfClass(
                currentActivity,
                LoginActivity::class.java
            )
        }
    }
}
