/*
 * Lists bought manga, binding the cover, title, bought count and latest chapter for each
 * MangaBoughtListBean. Each row has two click targets: the row opens the manga detail page, and
 * the continue-read button launches a reader activity at the last read chapter. A shelfStatus of 6
 * puts the row into an unavailable state, in which both targets do nothing.
 */
package com.garrero.app.partPayment.adapter

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.lib.framework.utils.ToastUtil
import com.lib.libcommon.base.BaseAdapter
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder
import com.garrero.app.R
import com.garrero.app.partManga.activity.MangaReaderHorizontalActivity
import com.garrero.app.partManga.activity.MangaReaderVerticalActivity
import com.garrero.app.partPayment.bean.MangaBoughtListBean
import app.util2.Navigator
import com.lib.libcommon.util.ViewUtils
internal class MangaBoughtAdapter(
    private val act: Activity,
    list: MutableList<MangaBoughtListBean>
) : BaseAdapter<Any?>(act, list, layoutIds) {

    companion object {
        val layoutIds = intArrayOf(R.layout.item_recycler_manga_bought)
    }

    private val imgWidth by lazy { ViewUtils.dp(79) }
    private val imgHeight by lazy { ViewUtils.dp(105) }

    override fun onBindData(
        holder: EasyRVHolder?,
        position: Int,
        viewItem: Any?
    ) {
        viewItem as MangaBoughtListBean
        holder?.let {
            ViewUtils.loadImage(
                it.getView<SimpleDraweeView>(R.id.mangaCover),
                viewItem.coverUrl,
                imgWidth,
                imgHeight
            )
            it.setText(R.id.tvTitle, viewItem.comicWorkName ?: "")
            // A null payCount or newChapterSerialNum is formatted into its string resource as "?".
            it.setText(R.id.tvPayCount, act.getString(R.string.buyCount, viewItem.payCount ?: "?"))
            it.setText(R.id.tvUpdateTo, act.getString(R.string.updateTo, viewItem.newChapterSerialNum ?: "?"))

            // Rows are reused, so the unavailable branch must also reset the enabled flag and the
            // listeners set by an earlier bind. The row gets an empty click action rather than
            // keeping the previous item's action.
            if (viewItem.shelfStatus == 6) {
                it.setVisible(R.id.tvUnable, true)
                it.getView<TextView>(R.id.btnContinueRead).isEnabled = false
                ViewUtils.setDebouncedClick(it.itemView) {}
                ViewUtils.clearClick(it.getView<TextView>(R.id.btnContinueRead))
            } else {
                it.setVisible(R.id.tvUnable, false)
                // The button is enabled only when a last read chapter is known.
                it.getView<TextView>(R.id.btnContinueRead).isEnabled = viewItem.lastComicIndex != null

                //跳转漫画详情
                ViewUtils.setDebouncedClick(it.itemView) {
                    Navigator.openMangaDetail(act, viewItem.comicId, viewItem.comicWorkName, "已购漫画")
                }

                //继续阅读
                ViewUtils.setDebouncedClick(it.getView<TextView>(R.id.btnContinueRead)) {
                    val context = act
                    with(viewItem) {
                        // Copying the properties into locals lets Kotlin smart-cast them to
                        // non-null after the null check below.
                        val comicId = comicId
                        val lastComicIndex = lastComicIndex
                        val viewMethod = viewMethod
                        val lastChapterSerialNum = lastChapterSerialNum

                        // All three of comicId, lastComicIndex and viewMethod must be present;
                        // otherwise a bookDataErr toast is shown and nothing opens.
                        if (comicId == null || lastComicIndex == null || viewMethod == null) ToastUtil.show(R.string.bookDataErr)
                        else {
                            //方向
                            val cls = when (viewMethod) {
                                // A viewMethod of 1 opens the horizontal reader, and any other
                                // value, such as 0 or 2, opens the vertical one.
                                1 -> MangaReaderHorizontalActivity::class.java
                                else -> MangaReaderVerticalActivity::class.java
                            }
                            context.startActivity(
                                Intent(
                                    context,
                                    cls
                                ).apply {
                                    putExtra("mangaId", comicId)
                                    putExtra("chapterId", lastComicIndex)
                                    putExtra("isFromDetail", false)
                                    // lastChapterSerialNum is passed as the chapter name even when
                                    // it is null.
                                    putExtra("chapterName", lastChapterSerialNum)
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}
