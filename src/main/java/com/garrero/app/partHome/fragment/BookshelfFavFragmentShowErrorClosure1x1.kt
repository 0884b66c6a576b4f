package com.garrero.app.partHome.fragment

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.cache.AppCache
import app.util.CommonUtil
import com.garrero.app.partLogin.activity.LoginActivity

/**
 * 未登录时跳转到登录页
 */
class BookshelfFavFragmentShowErrorClosure1x1(val outer : BookshelfFavFragmentShowErrorClosure1) : (View) -> Unit {
    override fun invoke(p1: View) {
        val launcher: FragmentActivity = outer.fragment.getFragmentActivity()
        if (AppCache.userCache.getUser()?.userInfoBO == null) {
            CommonUtil.startActivityOfClass(
                launcher,
                LoginActivity::class.java
            )
        }
    }
}
