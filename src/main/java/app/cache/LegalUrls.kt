/*
 * Holds the legal page URLs; the submission URL is built once, on first access, from the base link
 * resource plus submitArticles.
 */
package app.cache

import com.lib.libcommon.util.ViewUtils
import com.lib.libsdk.R

/**
 * 合法性 网络地址
 */
object LegalUrls {

    val TERMS_URL = "http://author.site.example/static/terms.html"

    val PRIVACY_URL = "http://author.site.example/static/privacy.html"

    val SUBMIT_ARTICLES_URL = ViewUtils.getStringRes(R.string.baseUrlLink) + "submitArticles"

}
