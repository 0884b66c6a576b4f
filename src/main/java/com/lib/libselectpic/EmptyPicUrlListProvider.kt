/*
 * A function object that returns a new empty mutable string list on every call.
 */
package com.lib.libselectpic

// 图片地址列表的初始值: 空列表
object EmptyPicUrlListProvider : () -> MutableList<String> {

    override fun invoke(): MutableList<String> {
        return mutableListOf<String>()
    }

}
