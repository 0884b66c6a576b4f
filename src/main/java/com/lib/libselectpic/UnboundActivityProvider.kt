/*
 * A function-typed activity provider whose invoke never returns a value, so callers cannot receive
 * null.
 */
package com.lib.libselectpic

import androidx.appcompat.app.AppCompatActivity

// 尚未绑定 Activity 时的取值: 抛出 NullPointerException
class UnboundActivityProvider internal constructor() : () -> AppCompatActivity? {

    override fun invoke(): AppCompatActivity? {
        throw NullPointerException()
    }
}
