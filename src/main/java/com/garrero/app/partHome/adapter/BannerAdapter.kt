/*
 * Gives the banner its item layout and wraps each inflated view in a BannerHolder, which does the
 * binding.
 */
package com.garrero.app.partHome.adapter

import android.view.View
import android.view.ViewGroup
import com.garrero.app.R
import com.garrero.app.partHome.bean.BannerBean
import com.zhpan.bannerview.BaseBannerAdapter

class BannerAdapter : BaseBannerAdapter<BannerBean, BannerHolder>() {
    override fun getLayoutId(viewType: Int) = R.layout.item_banner

    override fun createViewHolder(parent: ViewGroup, itemView: View, viewType: Int) = BannerHolder(itemView)
}
