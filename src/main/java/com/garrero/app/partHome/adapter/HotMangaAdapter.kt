/*
 * Binds hot-manga rows, each showing a cover, a title and a single line of tags. Tapping a row
 * opens that manga's detail screen through Navigator, using the click listener set up in init.
 */
package com.garrero.app.partHome.adapter

import android.app.Activity
import android.view.View

import com.facebook.drawee.view.SimpleDraweeView
import com.lib.libcommon.base.BaseAdapter
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVAdapter
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder
import com.garrero.app.R
import com.garrero.app.partHome.bean.HotMangaListBean

import com.lib.libcommon.util.ViewUtils
import app.util2.Navigator

import java.util.ArrayList

class HotMangaAdapter(
    act: Activity,
    list: ArrayList<HotMangaListBean>
): BaseAdapter<Any?>(act, list, layout){
    private val activity = act
    private val mangaList = list
    private val imgWidth by lazy{ ViewUtils.dpToPx(108) }
    private val imgHeight by lazy{ ViewUtils.dpToPx(144) }

    companion object {
        private val layout: IntArray = intArrayOf(R.layout.item_hot_manga)
    }

    init {
        // The cast assumes every item is a HotMangaListBean.
        onItemClickListener = object : EasyRVAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, item: Any?) {
                val data = item as HotMangaListBean
                Navigator.openMangaDetail(activity, data.id, data.title,"")
            }
        }

    }
    override fun onBindData(holder: EasyRVHolder?, position: Int, item: Any?) {
        // The nullable cast lets a null item bind an empty title and an empty tag line.
        val info = item as HotMangaListBean?
        holder?.getView<SimpleDraweeView>(R.id.mangaCover).also {
            ViewUtils.loadImage(it, info?.verticalImageUrl, imgWidth.toInt(), imgHeight.toInt())
        }
        holder?.setText(R.id.mangaTitle, info?.title ?: "")
        // Each tag gets two leading spaces, then the first pair is removed: tags A and B build "
        // A  B" and display "A  B"; null or empty tags display "".
        var builder = StringBuilder()
        info?.tags?.iterator()?.forEach {
            builder.append("  $it")
        }
        val tag = builder.toString()
        holder?.setText(R.id.tvTag,tag.replaceFirst("  ",""))
    }

}
