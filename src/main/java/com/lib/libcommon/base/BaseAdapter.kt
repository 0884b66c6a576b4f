/*
 * Gives EasyRVAdapter's mList list access plus whole-list replace and clear; both changes redraw
 * through notifyDataSetChanged.
 */
package com.lib.libcommon.base

import android.content.Context
import com.lib.libcommon.base.easyadapter.recyclerview.EasyRVAdapter

abstract class BaseAdapter<T>(context: Context, list: List<T>, layoutIds: IntArray) :
    EasyRVAdapter<T>(context, list, layoutIds) {

    /**
     * Returns the adapter's own backing list, so editing it changes the adapter without any
     * notification.
     */
    val dataList: MutableList<T>
        get() = mList

    fun getData(position: Int): T = mList[position]

    fun setItems(list: List<T>) {
        mList.clear()
        // The items are copied into mList, so later changes to the argument are not seen.
        mList.addAll(list)
        notifyDataSetChanged()
    }

    fun clear() {
        mList.clear()
        notifyDataSetChanged()
    }
}
