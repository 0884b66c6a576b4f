/*
 * Binds one banner page. It rounds the image's top corners once at construction. On each bind it
 * loads the image at a fixed size and attaches a BannerClickListener for that bean.
 */
package com.garrero.app.partHome.adapter

import android.view.View
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.lib.libcommon.util.dp
import com.lib.libcommon.util.loadImage
import com.lib.libcommon.util.dp2pxF as dpFloat
import com.garrero.app.R
import com.garrero.app.partHome.bean.BannerBean
import com.zhpan.bannerview.BaseViewHolder

class BannerHolder(val rootView: View) : BaseViewHolder<BannerBean>(rootView) {
    /**
     * Nullable lookup: if the layout has no bannerBg, both rounding and image loading are skipped.
     */
    private val bannerImage = rootView.findViewById<SimpleDraweeView?>(R.id.bannerBg)
    private val cornerRadio: Float by lazy { dpFloat(6) }
    /**
     * Fresco radii run top-left, top-right, bottom-right, bottom-left, so only the top corners are
     * rounded by 6 dp.
     */
    private val roundingParams = RoundingParams().apply { setCornersRadii(cornerRadio, cornerRadio, 0F, 0F) }

    companion object {
        /**
         * Held in the companion so all holders share one 343 by 193 dp size, computed on first
         * use.
         */
        val imgWidth by lazy { dp(343) }
        val imgHeight by lazy { dp(193) }
    }

    init {
        bannerImage?.hierarchy?.setRoundingParams(roundingParams)
    }

    // 显示 banner 图片, 点击按内容类型跳转
    override fun bindData(data: BannerBean, position: Int, pageSize: Int) {
        bannerImage?.let { loadImage(it, data.imageUrl, imgWidth, imgHeight) }
        // The listener is replaced on every bind, so a recycled holder opens its current bean.
        rootView.setOnClickListener(BannerClickListener(this, data))
    }

}
