/*
 * Helpers for manga comment screens: comment box filters, relative time labels, bean mapping and a
 * hint with a coloured span. It is a stateless singleton, and its filter instances are shared
 * across every edit text that calls initCommentEditText.
 */
package com.garrero.app.partManga.helper

import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.garrero.app.R
import com.garrero.app.partManga.bean.CommentListMainBean
import com.garrero.app.partManga.bean.CommentListSubBean
import com.garrero.app.partManga.bean.MangaCommentListBean
import com.garrero.app.util.TimeUtil

import com.lib.libcommon.util.ViewUtils
import java.util.Calendar

object MangaCommentHelper {
    const val HOUR_IN_MILLIS = (1000 * 60 * 60)
    const val DAY_IN_MILLIS = HOUR_IN_MILLIS * 24

    // 去掉输入内容中的换行
    val NEWLINE_FILTER = InputFilter { source, _, _, _, _, _ ->
        if (source.toString().contains("\n")) source.toString().replace("\n", "")
        else null
    }
    val COMMENT_LENGTH_FILTER = InputFilter.LengthFilter(500)

    /**
     * Assignment replaces any filters already set on the field.
     */
    fun initCommentEditText(editText: EditText) {
        editText.filters = arrayOf(NEWLINE_FILTER, COMMENT_LENGTH_FILTER)
    }

    /**
     * Null gives an empty string, and future times read as just now. Minutes and hours are
     * truncated, e.g. 150000 ms elapsed gives 2 minutes and 5400000 ms gives 1 hour.
     */
    fun formatTimeAgo(time: Long?) = if (time == null) "" else {
        val currentTimeMillis = System.currentTimeMillis()
        when {
            currentTimeMillis - time < 0 -> ViewUtils.getString(R.string.manga_comment_just) // 如果手机时间比发布时间还小
            currentTimeMillis - time <= 1000 * 60 -> ViewUtils.getString(R.string.manga_comment_within_minute) // 1分钟以内
            currentTimeMillis - time <= HOUR_IN_MILLIS -> ViewUtils.formatString(R.string.manga_comment_minutes_ago, ((currentTimeMillis - time) / 1000 / 60).toString())
            currentTimeMillis - time <= DAY_IN_MILLIS -> ViewUtils.formatString(R.string.manga_comment_hours_ago, ((currentTimeMillis - time) / 1000 / 60 / 60).toString())
            else -> {
                val daysBetween = TimeUtil.daysBetween(currentTimeMillis, time)
                when {
                    // Beyond 24 hours, a day count of 0 or 1 both show yesterday.
                    daysBetween == 0L || daysBetween == 1L -> ViewUtils.getString(R.string.xy_time_yesterday)
                    daysBetween == 2L -> ViewUtils.getString(R.string.comment_day_before_yesterday)
                    else -> {
                        val currentTimeMillis = System.currentTimeMillis()
                        // Older posts show month-day within the current year, else the full date;
                        // a Calendar failure falls back to the full date.
                        val isCurrentYear = try {
                            val startCal = Calendar.getInstance()
                            startCal.timeInMillis = time
                            val endCal = Calendar.getInstance()
                            endCal.timeInMillis = currentTimeMillis
                            startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR)
                        } catch (e: Exception) {
                            false
                        }
                        ViewUtils.formatDate(time, if (isCurrentYear) "MM-dd" else "yyyy-MM-dd")
                    }
                }

            }
        }
    }

    /**
     * A missing post time defaults to now and a missing like count to 0.
     */
    fun toMainBean(bean: MangaCommentListBean) = with(bean) { CommentListMainBean(
        userNickName,
        postTime ?: System.currentTimeMillis(),
        context,
        avatarUrl,
        userId,
        id,
        liked,
        upCount ?: 0) }

    /**
     * Adds the parent's haveMore flag and uses the parent's id as root, falling back to the bean's
     * rootParentId when parent is null.
     */
    fun toSubBean(parent: MangaCommentListBean?, bean: MangaCommentListBean): CommentListSubBean {
        parent?.childComment?.size
        return CommentListSubBean(
            bean.userNickName,
            bean.postTime ?: System.currentTimeMillis(),
            bean.context,
            bean.avatarUrl,
            bean.userId,
            bean.id,
            bean.liked,
            bean.upCount ?: 0,
            parent?.haveMore() ?: false,
            bean.backUserId,
            bean.backUserNickName,
            bean.parentId,
            parent?.id ?: bean.rootParentId)
    }

    /**
     * Colours characters 2 to 2 plus first's length, so first is highlighted only if the format
     * string places it at offset 2; second stays plain.
     */
    fun setClickableText(view: TextView, first: String, second: String) {
        val spannableString = SpannableString(ViewUtils.formatString(R.string.comment_manga_like_comment_hint, first, second))
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ViewUtils.getColor(R.color.colorA3)
            }
        }, 2, 2 + first.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.text = spannableString
    }
}
