/*
 * Binds SortMangaListBean items into item_sort_manga rows. It loads the vertical cover at 109×145
 * dp, sets the title (empty when missing) and a chapter-count line, then attaches a throttled row
 * click that opens the detail screen with the item's id and title.
 */
package com.garrero.app.partHome.adapter

import android.app.Activity
import com.facebook.drawee.view.SimpleDraweeView
import com.lib.libcommon.base.BaseAdapter
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder
import com.garrero.app.R
import com.garrero.app.partHome.bean.SortMangaListBean
import com.lib.libcommon.util.ViewUtils
import app.util2.Navigator

class SortMangaAdapter(private val activity: Activity, list: MutableList<SortMangaListBean>) : BaseAdapter<Any?>(activity, list, layoutIds) {

    companion object {
        @JvmField
        val layoutIds = intArrayOf(R.layout.item_sort_manga)
    }

    private val imgWidth by lazy { ViewUtils.dpToPx(109) } // 图片宽度
    private val imgHeight by lazy { ViewUtils.dpToPx(145) } // 图片高度

    override fun onBindData(holder: EasyRVHolder?, position: Int, item: Any?) {
        val bean = item as SortMangaListBean?
        if (holder != null) {
            val imgCover = holder.getView(R.id.mangaCover) as SimpleDraweeView
            ViewUtils.loadImage(imgCover, bean?.verticalImageUrl, imgWidth, imgHeight)
            holder.setText(R.id.tv_title, bean?.title ?: "")

            // A serialFlag of exactly 2 selects the chapters_end_txt template. Any other value, or
            // a null bean, selects chapters_txt. In both cases a null newChapterSerialNum is shown
            // as "0", and for example 35 is inserted as "35".
            if (bean?.serialFlag == 2) {

                holder.setText(R.id.tv_chapters, activity.getString(R.string.chapters_end_txt, "${bean?.newChapterSerialNum
                    ?: 0}"))
            } else {

                holder.setText(R.id.tv_chapters, activity.getString(R.string.chapters_txt, "${bean?.newChapterSerialNum
                    ?: 0}"))
            }


            // 设置点击事件
            ViewUtils.setThrottledClickListener(holder.convertView, action = {
                Navigator.openMangaDetail(activity, bean?.id, bean?.title, "")
            })
        }

    }


}
