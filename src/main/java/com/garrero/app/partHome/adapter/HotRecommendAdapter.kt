/*
 * Binds recommendation cards, each showing a cover, a title, an author, tags and a latest-chapter
 * label. Tapping a card opens that manga's detail screen through Navigator, using the click
 * listener set up in init.
 */
package com.garrero.app.partHome.adapter

import android.app.Activity
import android.view.View
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.lib.libcommon.base.BaseAdapter
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVAdapter
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder
import com.garrero.app.R
import com.garrero.app.partHome.bean.HotMangaListBean

import com.lib.libcommon.util.ViewUtils
import app.util2.Navigator

import java.util.ArrayList

class HotRecommendAdapter(
    act: Activity,
    list: ArrayList<HotMangaListBean>
): BaseAdapter<Any?>(act, list, layout){
    private val activity = act
    /**
     * Public reference to the list given to the constructor.
     */
    val mangaList = list
    private val imgWidth by lazy{ ViewUtils.dpToPx(138) }
    private val imgHeight by lazy{ ViewUtils.dpToPx(184) }

    companion object {
        private val layout: IntArray = intArrayOf(R.layout.item_hot_recommend)
    }

    init {
        onItemClickListener = object : EasyRVAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, item: Any?) {
                val data = item as HotMangaListBean
                Navigator.openMangaDetail(activity, data.id, data.title,"")
            }
        }
    }
    override fun onBindData(holder: EasyRVHolder?, position: Int, item: Any?) {
        // Non-null cast: a null or wrongly typed item throws here.
        val info = item as HotMangaListBean
        holder?.getView<SimpleDraweeView>(R.id.imgCover).also {
            ViewUtils.loadImage(it, info.verticalImageUrl, imgWidth.toInt(), imgHeight.toInt())
        }
        holder?.getView<TextView>(R.id.txtTitle)?.also {
            it.text = info.title
        }
        holder?.getView<TextView>(R.id.txtAuthor)?.also{
            it.text = info.authorName
        }
        holder?.getView<TextView>(R.id.txtTag)?.also {
            // Tags are joined by ViewUtils.join with an empty separator argument; null tags set
            // the text to null, which leaves the view empty.
            it.text = info.tags?.let { tags -> ViewUtils.join(tags, "") }
        }
        holder?.getView<TextView>(R.id.txtUpdate)?.also {
            // "?" stands in for the chapter number when newChapterSerialNum is null.
            it.text = ViewUtils.formatString(R.string.txt_hot_manga_update_comic,
                info.newChapterSerialNum ?: "?")
        }
    }

}
