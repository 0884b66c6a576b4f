/*
 * Treats every old and new pair as the same item, so equals alone decides which rows changed.
 */
package com.lib.libcommon.util

import com.lib.libcommon.bean.BaseBean

// 一些场景只是简单地两个bean的数据相同则不作替换，可以使用到这个类。
class DefaultDiffUtil<T : BaseBean>: BaseDiffUtil<T>() {
    override fun isContentSame(oldBean: T, newBean: T): Boolean {
        return oldBean == newBean
    }

    override fun isSameItem(oldBean: T, newBean: T): Boolean {
        return true
    }
}
