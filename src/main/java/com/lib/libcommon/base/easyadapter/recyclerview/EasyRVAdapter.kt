/*
 * RecyclerView adapter that picks a layout per item and leaves binding to subclasses.
 * getItemViewType returns the index from getLayoutIndex, onCreateViewHolder uses that index into
 * layoutIds to inflate the row, and onBindViewHolder attaches the optional click listener before
 * calling onBindData. Rows come from mList, so callers who change it must notify the adapter
 * themselves.
 */
package com.lib.libcommon.base.easyadapter.recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * 多布局 RecyclerView 适配器: layoutIds[getLayoutIndex()] 为条目布局, onBindData() 绑定数据
 */
abstract class EasyRVAdapter<T>(val mContext: Context, list: List<T>, private val layoutIds: IntArray) :
    RecyclerView.Adapter<EasyRVHolder>() {

    // 调用方的 ArrayList 直接共用, 只读或定长列表复制一份
    @Suppress("UNCHECKED_CAST")
    val mList: MutableList<T> = list as? ArrayList<T> ?: list.toMutableList()

    var onItemClickListener: OnItemClickListener? = null

    abstract fun onBindData(holder: EasyRVHolder?, position: Int, item: T)

    open fun getLayoutIndex(position: Int, item: T): Int = 0

    override fun getItemCount(): Int = mList.size

    /**
     * The view type is an index, not a layout id, and must lie in 0 until layoutIds.size or
     * onCreateViewHolder throws; with layoutIds = [a, b], getLayoutIndex returning 1 inflates b.
     */
    override fun getItemViewType(position: Int): Int = getLayoutIndex(position, mList[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EasyRVHolder {
        val layoutId = layoutIds[viewType]
        val view = LayoutInflater.from(mContext).inflate(layoutId, parent, false)
        return EasyRVHolder(mContext, layoutId, view, parent)
    }

    override fun onBindViewHolder(holder: EasyRVHolder, position: Int) {
        // The listener is read at bind time, so setting it later only affects rows bound after
        // that.
        onItemClickListener?.let { listener ->
            holder.itemView.setOnClickListener { v ->
                val index = holder.adapterPosition
                // The position is read when the click happens, not captured from the bind, so the
                // item still matches after inserts or moves; NO_POSITION means the row is leaving
                // and the click is dropped.
                if (index != RecyclerView.NO_POSITION) listener.onItemClick(v, index, mList[index])
            }
        }
        onBindData(holder, position, mList[position])
    }

    fun interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, item: Any?)
    }
}
