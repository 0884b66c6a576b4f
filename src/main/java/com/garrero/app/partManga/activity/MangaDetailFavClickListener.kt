/*
 * Handles taps on the favorite control. Logged-out users go to the login screen, favorited manga
 * ask for confirmation before removal, and others are favorited directly through the presenter.
 */
package com.garrero.app.partManga.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.garrero.app.partLogin.activity.LoginActivity
import app.cache.AppCache

class MangaDetailFavClickListener(private val activity: MangaDetailActivity) : (View) -> Unit
{
    override fun invoke(it: View)
    {
        if (AppCache.userCache.getUser()?.userInfoBO == null)
        {
            // not logged in: open the login screen
            val context: Activity = activity
            if (AppCache.userCache.getUser()?.userInfoBO == null)
            {
                context.startActivity(Intent(context, LoginActivity::class.java))
            }
        }
        else
        {
            if (activity.isCollected)
            {
                // Removal waits for the unfavorite dialog, whose confirm action sends the false
                // flag.
                activity.unfavDialog.show()
            }
            else
            {
                // Here isCollected is false, so the negated flag always requests adding the
                // favorite.
                activity.presenter.sendFav(activity.mangaId, !activity.isCollected)
            }
        }
    }
}
