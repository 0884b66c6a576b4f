/*
 * Feeds two bean lists to DiffUtil by index, leaving identity and content comparison to the
 * subclass's two abstract checks.
 */
package com.lib.libcommon.util

import androidx.recyclerview.widget.DiffUtil

import com.lib.libcommon.bean.BaseBean

// 基础的DiffUtil，Bean必须继承自BaseBean类
abstract class BaseDiffUtil<T : BaseBean>(): DiffUtil.Callback(){

    /**
     * Both lists must be assigned before DiffUtil runs, or the lateinit read throws.
     */
    lateinit var oldList: List<T>
    lateinit  var newList: List<T>

    /**
     * DiffUtil asks about contents only for pairs this reports as the same item.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return isSameItem(oldList[oldItemPosition], newList[newItemPosition])
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return isContentSame(oldList[oldItemPosition], newList[newItemPosition])
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }


    abstract fun isSameItem(oldBean: T, newBean: T) : Boolean

    abstract fun isContentSame(oldBean : T, newBean : T) : Boolean
}
