/*
 * Compares timestamps by calendar day in the default time zone. Each timestamp is cut to local
 * midnight, and the gap is divided by a day's milliseconds and rounded, so a 23- or 25-hour
 * daylight-saving day still counts as 1.
 */
package com.garrero.app.util

import java.util.Calendar

// 日期计算
object TimeUtil {

    private fun dayStart(time: Long): Long = Calendar.getInstance().run {
        timeInMillis = time
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        timeInMillis
    }

    /** a 与 b 相差的自然天数 (a - b) */
    fun daysBetween(a: Long, b: Long): Long = Math.round((dayStart(a) - dayStart(b)) / 86400000.0)

    fun diffDay(a: Long, b: Long): Long = daysBetween(a, b)

    /**
     * A null timestamp becomes 0, the epoch, so two nulls count as the same day.
     */
    fun isSameDay(a: Long?, b: Long?): Boolean = daysBetween(a ?: 0, b ?: 0) == 0L
}
