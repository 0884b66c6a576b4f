/*
 * Lenient text and number helpers: parsing falls back to a default instead of throwing, and
 * formatting uses the default locale unless one is given.
 */
package com.lib.libcommon.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// 手机号中间四位打码：138****1234
fun String?.maskPhone(): String =
    if (this == null || length < 7) this ?: "" else replaceRange(3, length - 4, "****")

/**
 * In maskPhone, which this forwards to, null gives an empty string and text shorter than 7 comes
 * back unchanged; otherwise everything between the first 3 and last 4 characters becomes four
 * stars, so a 7-character string gets stars inserted rather than replaced.
 */
fun formatPhone(phone: String?): String = phone.maskPhone()

/**
 * Trims first, so " 12 " parses as 12; anything else that is not an integer gives default.
 */
fun String?.toIntOrDefault(default: Int): Int = this?.trim()?.toIntOrNull() ?: default

fun parseIntOr(value: String?, default: Int): Int = value.toIntOrDefault(default)

fun String?.toDoubleOrDefault(default: Number): Double = this?.trim()?.toDoubleOrNull() ?: default.toDouble()

fun String?.toSafeDouble(): Double = toDoubleOrDefault(0)

/**
 * Null becomes the string 0.
 */
fun String?.asSafe(): String = this ?: "0"

fun Int?.orDefault(default: Int): Int = this ?: default

// 整数时不带小数
fun String?.formatPoint(): String = toSafeDouble().let { if (it % 1 == 0.0) it.toLong().toString() else it.toString() }

/**
 * Rounds to digits decimals, so 1.5 with 2 gives 1.50; the decimal separator follows the default
 * locale.
 */
fun Number.formatNumber(digits: Int): String = String.format(Locale.getDefault(), "%.${digits}f", toDouble())

/**
 * A null time formats as the epoch, time 0.
 */
fun formatDate(time: Long?, pattern: String, locale: Locale? = null): String =
    SimpleDateFormat(pattern, locale ?: Locale.getDefault()).format(Date(time ?: 0L))

/**
 * Uses the default locale and the device's time zone.
 */
fun formatTime(time: Long): String = formatDate(time, "yyyy-MM-dd HH:mm:ss")

fun <T, R> Iterable<T>.mapList(transform: (T) -> R): List<R> = map(transform)
