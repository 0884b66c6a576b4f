/*
 * Handles a tap on one banner page by branching on the bean's contentType. Type 1 opens
 * WebActivity with rich-text content, and type 2 opens it with a URL. Type 3 opens manga detail
 * through Navigator, and type 4 opens a chapter in the horizontal or vertical reader. Any other
 * type does nothing. It is a (View) -> Unit, so BannerHolder passes it straight to
 * setOnClickListener.
 */
package com.garrero.app.partHome.adapter

import android.content.Intent
import android.view.View
import com.lib.framework.utils.ToastUtil
import com.garrero.app.R
import app.util2.Navigator
import com.garrero.app.partGeneral.activity.WebActivity
import com.garrero.app.partHome.bean.BannerBean
import com.garrero.app.partManga.activity.MangaReaderHorizontalActivity
import com.garrero.app.partManga.activity.MangaReaderVerticalActivity

class BannerClickListener(private val holder: BannerHolder, private val bean: BannerBean) : (View) -> Unit {
    override fun invoke(view: View) {
        when (bean.contentType) {
            1 -> {
                // Activities start from the holder's root-view context, not from the tapped view
                // passed in.
                holder.rootView.context.apply {
                    val name = bean.name
                    val content = bean.content
                    startActivity(Intent(this, WebActivity::class.java).apply {
                        putExtra("title", name)
                        // The type extra richText is paired with a content extra, while case 2
                        // pairs url with a url extra.
                        putExtra("type", "richText")
                        putExtra("content", content)
                    })
                }
            }
            2 -> {
                holder.rootView.context.apply {
                    val name = bean.name
                    val skipUrl = bean.skipUrl
                    startActivity(Intent(this, WebActivity::class.java).apply {
                        putExtra("title", name)
                        putExtra("type", "url")
                        putExtra("url", skipUrl)
                    })
                }
            }
            3 -> {
                Navigator.openMangaDetail(holder.rootView.context,bean.comicWorkId,bean.comicWorkName,"热门Banner")
            }
            4 -> {
                holder.rootView.context.apply {

                    val mangaId = bean.comicWorkId
                    val chapterId = bean.chapterId
                    val viewMethod = bean.viewMethod
                    val chapterName = bean.comicChapterName

                    // The manga id, chapter id and view method must all be present; chapterName
                    // may be null. Otherwise a toast replaces the launch.
                    if (mangaId != null && chapterId != null && viewMethod != null) {
                        // Only viewMethod 1 picks the horizontal reader; any other non-null value,
                        // such as 0 or 2, picks the vertical one.
                        startActivity(if (viewMethod == 1) {
                            Intent(this, MangaReaderHorizontalActivity::class.java)
                        } else {
                            Intent(this, MangaReaderVerticalActivity::class.java)

                        }.apply {
                            putExtra("mangaId", mangaId)
                            putExtra("chapterId", chapterId)
                            putExtra("isFromDetail", false)
                            putExtra("chapterName", chapterName)
                        })

                    } else {
                        ToastUtil.s(R.string.unknown_error)
                    }
                }
            }
        }
    }
}
