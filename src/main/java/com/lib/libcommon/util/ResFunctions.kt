/*
 * Reads string and color resources from a given Context or, when none is passed, from the
 * application instance. Every string variant ends in the first getString, which formats only when
 * arguments are present.
 */
package com.lib.libcommon.util

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lib.framework.BaseApplication

// 字符串/颜色资源，默认从应用 Context 读取；args 为空时不做格式化
fun getString(context: Context, @StringRes res: Int, vararg args: Any?): String =
    if (args.isEmpty()) context.getString(res) else context.getString(res, *args)

/**
 * Uses the application instance as the Context.
 */
fun getString(@StringRes res: Int, vararg args: Any?): String = getString(BaseApplication.instance, res, *args)

/**
 * Takes the arguments as an array and spreads them, so an empty array reads the plain string.
 */
fun getString(fragment: Fragment, @StringRes res: Int, args: Array<out Any?> = emptyArray()): String =
    getString(fragment.requireContext(), res, *args)

/**
 * Treats the Int as a string resource id.
 */
fun Int.stringOf(): String = getString(this)

/**
 * Null becomes an empty string.
 */
fun String?.stringOf(): String = this ?: ""

fun getColor(context: Context, @ColorRes color: Int): Int = ContextCompat.getColor(context, color)

fun getColor(@ColorRes color: Int): Int = getColor(BaseApplication.instance, color)

@JvmName("colorOf")
fun Context.color(@ColorRes color: Int): Int = getColor(this, color)

/**
 * Treats the Int as a color resource id and returns the resolved color value.
 */
fun Int.resColor(): Int = getColor(this)
