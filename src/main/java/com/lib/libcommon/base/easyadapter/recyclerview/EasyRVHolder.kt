/*
 * View holder that caches child views by id, so repeated lookups in a recycled row skip
 * findViewById. getView fills the cache on first use, and setText and setVisible build on it and
 * return the holder so calls can be chained.
 */
package com.lib.libcommon.base.easyadapter.recyclerview

import android.content.Context
import android.util.SparseArray
import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class EasyRVHolder(context: Context, layoutId: Int, itemView: View, parent: View?) : RecyclerView.ViewHolder(itemView) {
    private val views = SparseArray<View>()

    val convertView: View
        get() = itemView

    fun getItemView(): View = itemView

    @Suppress("UNCHECKED_CAST")
    fun <V : View> getView(id: Int): V =
        (views.get(id) ?: itemView.findViewById<View>(id).also { views.put(id, it) }) as V

    fun findView(id: Int): View? = getView(id)

    fun setText(id: Int, text: CharSequence?): EasyRVHolder {
        getView<android.widget.TextView>(id).text = text
        return this
    }

    fun setVisible(id: Int, visible: Boolean): EasyRVHolder {
        getView<View>(id).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }
}
