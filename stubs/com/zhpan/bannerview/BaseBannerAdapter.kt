// Stand-in for zhpan BannerViewPager's adapter (library not served here): makes each page from getLayoutId() and
// createViewHolder(), binds it through bindData(); without a layout a page is an empty frame.
package com.zhpan.bannerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

abstract class BaseBannerAdapter<T, VH : BaseViewHolder<T>> : RecyclerView.Adapter<VH>() {
    protected val data = ArrayList<T>()

    fun setData(list: List<T>) {
        data.clear()
        data.addAll(list)
    }

    open fun getLayoutId(viewType: Int): Int = 0

    @Suppress("UNCHECKED_CAST")
    open fun createViewHolder(parent: ViewGroup, itemView: View, viewType: Int): VH = BaseViewHolder<T>(itemView) as VH

    open fun bindData(holder: VH, data: T, position: Int, pageSize: Int) = holder.bindData(data, position, pageSize)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val layoutId = getLayoutId(viewType)
        val itemView = if (layoutId != 0) LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        else FrameLayout(parent.context).apply { layoutParams = ViewGroup.LayoutParams(-1, -1) }
        return createViewHolder(parent, itemView, viewType)
    }

    override fun onBindViewHolder(holder: VH, position: Int) = bindData(holder, data[position], position, data.size)

    /**
     * Always the plain data size, unlike the library, which reports a huge count for looping
     * banners.
     */
    override fun getItemCount() = data.size
}
