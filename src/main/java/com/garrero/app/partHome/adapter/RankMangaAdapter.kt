/*
 * Binds the ranking list into item_rank_manga rows, where the 0-based row position stands for the
 * rank. Each bind loads the vertical cover and fills the title, joined tags, an abbreviated
 * popularity count and the summary. It then picks a rank badge by position: medal images for the
 * first three rows, and a generic badge with a visible rank number for the rest. For clicks, the
 * adapter sets itself as the inherited onItemClickListener in init, and onItemClick opens the
 * detail screen for the clicked bean.
 */
package com.garrero.app.partHome.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.lib.libcommon.base.BaseAdapter
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVAdapter
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVHolder
import com.garrero.app.R
import com.garrero.app.partHome.bean.RankListBean
import com.lib.libcommon.util.ViewUtils
import app.util2.Navigator
import java.text.DecimalFormat

class RankMangaAdapter(private val activity: Activity, val rankList: ArrayList<RankListBean>) :
    BaseAdapter<Any?>(activity, rankList, layoutIds), EasyRVAdapter.OnItemClickListener {

    companion object {
        @JvmField
        val layoutIds = intArrayOf(R.layout.item_rank_manga)
    }

    init {
        // Stores this adapter as the base adapter's item-click listener, making onItemClick below
        // the handler held for row clicks.
        onItemClickListener = this
    }

    private val imgWidth by lazy { ViewUtils.dpToPx(109) } // 图片宽度
    private val imgHeight by lazy { ViewUtils.dpToPx(145) } // 图片高度


    override fun onBindData(holder: EasyRVHolder?, position: Int, item: Any?) {
        // This cast is non-null, unlike in the other adapters, so a null item throws here instead
        // of binding empty text.
        val bean = item as RankListBean
        if (holder != null) {
            val imgCover = holder.getView(R.id.mangaCover) as SimpleDraweeView
            ViewUtils.loadImage(imgCover, bean.verticalImageUrl, imgWidth, imgHeight)
            holder.setText(R.id.tv_rank_title, bean.title)
            holder.setText(R.id.tv_tags, ViewUtils.joinTags(bean.tags, ""))

            // 人气数超过一万或一亿时按单位缩写
            val count = ViewUtils.safeInt(bean.totalPopularityCount)
            // Worked example: 9999 prints as "9999". 123456 / 10000 = 12.345, which formats to
            // "12.3" and goes into count_ten_thousand. 250000000 / 100000000 = 2.5, which goes
            // into count_hundred_million. Negative counts fall into the first branch unchanged.
            val num = if (count < 10000) {
                count.toString()
            } else if (count < 100000000) {
                val df = DecimalFormat("0.0")
                ViewUtils.format(R.string.count_ten_thousand, df.format(count.toDouble() / 1_0000.0))
            } else {
                val df = DecimalFormat("0.0")
                ViewUtils.format(R.string.count_hundred_million, df.format(count.toDouble() / 1_0000_0000.0))
            }
            // The abbreviated number is wrapped a second time, by the ranking_collect template.
            holder.setText(R.id.tv_collect_num, ViewUtils.format(R.string.ranking_collect, num))
            holder.setText(R.id.tv_rank_summary, "${bean.simpleDesc}")

            // Every branch sets both the badge image and the visibility of txtRank. Holders are
            // reused, so a row that moves from position 0 to position 5 would otherwise keep the
            // gold badge and the hidden number.
            when (position) {
                //排名1
                0 -> {
                    (holder.getView(R.id.iv_rank) as ImageView).setImageResource(R.mipmap.icon_rank_gold)
                    ViewUtils.hide(holder.getView(R.id.txtRank) as View)
                }

                //排名2
                1 -> {
                    (holder.getView(R.id.iv_rank) as ImageView).setImageResource(R.mipmap.icon_rank_silver)
                    ViewUtils.hide(holder.getView(R.id.txtRank) as View)
                }

                //排名3
                2 -> {
                    (holder.getView(R.id.iv_rank) as ImageView).setImageResource(R.mipmap.icon_rank_copper)
                    ViewUtils.hide(holder.getView(R.id.txtRank) as View)
                }

                //排名4-9
                in 3..8 -> {
                    (holder.getView(R.id.iv_rank) as ImageView).setImageResource(R.mipmap.icon_rank_other)
                    ViewUtils.show(holder.getView(R.id.txtRank) as View)

                    val tvPosition = holder.getView(R.id.txtRank) as TextView
                    // getDimension already returns pixels, which is why setTextSizePx is used.
                    // Ranks 4 to 9 use ranking_num, and rank 10 and above use ranking_text.
                    ViewUtils.setTextSizePx(tvPosition, activity.resources.getDimension(R.dimen.ranking_num))
                    (holder.getView(R.id.txtRank) as TextView).text = "${position + 1}"

                }

                //排名10以上
                in 9..Integer.MAX_VALUE -> {

                    (holder.getView(R.id.iv_rank) as ImageView).setImageResource(R.mipmap.icon_rank_other)
                    ViewUtils.show(holder.getView(R.id.txtRank) as View)
                    val tvPosition = holder.getView(R.id.txtRank) as TextView
                    ViewUtils.setTextSizePx(tvPosition, activity.resources.getDimension(R.dimen.ranking_text))
                    (holder.getView(R.id.txtRank) as TextView).text = "${position + 1}"


                }
                else -> {

                }

            }

        }
    }

    /**
     * The cast is nullable, so a null item still calls openMangaDetail, with a null id and title
     * and an empty third argument.
     */
    override fun onItemClick(view: View?, position: Int, item: Any?) {
        val bean = item as RankListBean?
        Navigator.openMangaDetail(activity, bean?.id, bean?.title, "")
    }


}
