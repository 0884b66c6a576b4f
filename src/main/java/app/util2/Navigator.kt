/*
 * Starts screens from one place. Legal pages and other links open in WebActivity through
 * openWebPage, and manga ids open MangaDetailActivity and send an analytics event. handleDeepLink
 * first stores the link's ref and channel in AppCache, then routes by host and path. It falls back
 * to openHome whenever no branch returns early.
 */
package app.util2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import app.cache.AppCache
import app.cache.LegalUrls
import com.lib.framework.BaseApplication
import com.lib.framework.utils.ToastUtil
import com.umeng.analytics.MobclickAgent
import com.garrero.app.R
import com.garrero.app.partGeneral.activity.WebActivity
import com.garrero.app.partHome.activity.HomeActivity
import com.garrero.app.partManga.activity.MangaDetailActivity
import com.lib.framework.utils.LogUtil
import com.lib.libcommon.config.DebugConfig
import com.lib.libcommon.util.toIntOrDefault
object Navigator {

    fun openUserAgreement(context: Context) {
        openWebPage(
                context,
                context.getString(R.string.user_agreement),
                LegalUrls.TERMS_URL
        )
    }

    fun openPrivacyPolicy(context: Context) {
        openWebPage(
                context,
                context.getString(R.string.privacy_policy),
                LegalUrls.PRIVACY_URL
        )
    }

    fun openMangaDetail(context: Context, mangaId: Int?, mangaTitle: String?, source: String) {

        // A null id only shows a toast: no activity starts and no event is sent.
        if (mangaId == null) {
            ToastUtil.show(R.string.invalid_manga)
            return
        }
        val intent = Intent(context, MangaDetailActivity::class.java)
        intent.putExtra("mangaId", mangaId)
        context.startActivity(intent)
        // The debug log and the analytics map both carry id, title and source; the title may be
        // null in the map.
        val message = "eventMangaDetail(context: Context, $mangaId: Int?, $mangaTitle: String?, $source: String) "
        if (DebugConfig.isDebug) {
            Log.e("TrackAdapter", message)
        }
        MobclickAgent.onEventObject(
            context,
            "event_manga_detail",
            mapOf("mangaId" to "$mangaId", "mangaTitle" to mangaTitle, "source" to source)
        )
    }

    /**
     * 处理 deeplink：记录 ref/channel，并按 host 跳转
     */
    fun handleDeepLink(context: Context, mUri: Uri) {
        // These are saved before routing, so every link records its ref and channel, including
        // links that end on the home screen.
        AppCache.pendingPhone = mUri.getQueryParameter("ref")
        AppCache.pendingCode = mUri.getQueryParameter("channel")
        LogUtil.d(BaseApplication.instance.packageName, "ref:" + AppCache.pendingPhone + " channel:" + AppCache.pendingCode)
        LogUtil.d(BaseApplication.instance.packageName, mUri.toString())
        when (mUri.host) {
            "comic" -> {
                when (mUri.path) {
                    "/comic", "/chapter" -> {
                        // A comic link without comicWorkId returns here without opening any
                        // screen, not even home. For example, host comic, path /chapter and
                        // comicWorkId=42 opens the detail screen for 42.
                        val id = mUri.getQueryParameter("comicWorkId") ?: return
                        val mangaId = id.toIntOrDefault(-1)
                        openMangaDetail(context, mangaId, "漫画id:$id", "链接跳转")
                        return
                    }
                    else -> {}
                }
            }
            "event" -> {
                val title = mUri.getQueryParameter("title") ?: ""
                val url = mUri.getQueryParameter("url") ?: ""
                // 只在应用内打开本站页面, 其余链接回首页
                if (WebActivity.isOwnPage(Uri.decode(url))) {
                    openWebPage(context, title, Uri.decode(url))
                    return
                }
            }
            else -> {}
        }

        openHome(context)
    }

    fun openWebPage(context: Context, title: String?, url: String?) {

        val intent = Intent(context, WebActivity::class.java)
        intent.putExtra("title", title)
        // The title and url pass through unchanged, and type is always "url".
        intent.putExtra("type", "url")
        intent.putExtra("url", url)
        context.startActivity(intent)
    }

    fun openHome(context: Context) {

        context.startActivity(Intent(context, HomeActivity::class.java))
    }
}
