// Stand-in for zhpan BannerViewPager's page holder (library not served here): a RecyclerView holder that may bind its data.
package com.zhpan.bannerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open fun bindData(data: T, position: Int, pageSize: Int) {}
}
