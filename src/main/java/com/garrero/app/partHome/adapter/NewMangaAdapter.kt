/*
 * Binds each NewMangaListBean into an item_new_manga row. It loads the cover at a fixed 280×171 dp
 * size and fills the title and summary. It then attaches a throttled click on the whole row that
 * opens the manga detail screen with that item's id and title.
 */
package com.garrero.app.partHome.adapter

import android.app.Activity
import com.facebook.drawee.view.SimpleDraweeView
import com.lib.libcommon.base.BaseAdapter
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder
import com.garrero.app.R
import com.garrero.app.partHome.bean.NewMangaListBean
import com.lib.libcommon.util.ViewUtils
import app.util2.Navigator

class NewMangaAdapter(private val activity: Activity, list: MutableList<NewMangaListBean>) : BaseAdapter<Any?>(activity, list, layoutIds) {

    companion object {
        @JvmField
        val layoutIds = intArrayOf(R.layout.item_new_manga)
    }

    /**
     * Both sizes are computed lazily on the first bind, so dpToPx runs once per adapter and not
     * once per row.
     */
    private val imgWidth by lazy { ViewUtils.dpToPx(280) } // 图片宽度
    private val imgHeight by lazy { ViewUtils.dpToPx(171) } // 图片高度

    override fun onBindData(holder: EasyRVHolder?, position: Int, item: Any?) {
        // The cast is nullable, so a null item still binds: the title falls back to an empty
        // string and the click passes a null id and title.
        val bean = item as NewMangaListBean?
        if (holder != null) {
            val imgCover = holder.getView(R.id.mangaCover) as SimpleDraweeView
            ViewUtils.loadImage(imgCover, bean?.coverImageUrl, imgWidth, imgHeight)
            holder.setText(R.id.tv_title, bean?.title ?: "")
            holder.setText(R.id.tv_summary, bean?.simpleDesc)

            // 设置点击事件
            ViewUtils.setThrottledClickListener(holder.convertView, action = {
                Navigator.openMangaDetail(activity, bean?.id, bean?.title, "")
            })
        }

    }


}
