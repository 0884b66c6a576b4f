/*
 * Keeps the reading history as one HistoryBean cached in memory and persisted in MMKV under the
 * key "history". The bean is decoded on first access, and every later call reads and mutates that
 * same object. addHistory edits the list and then calls saveHistory, which posts event 275 and
 * writes the whole bean back. The find methods look up a single entry by work id.
 */
package com.garrero.app.utilData

import com.tencent.mmkv.MMKV
import com.garrero.app.partGeneral.bean.HistoryBean
import com.garrero.app.partGeneral.bean.HistoryListBean
import com.garrero.app.partManga.bean.MangaDetailBean
import com.garrero.app.util.TimeUtil
import com.lib.libcommon.event.EventMessage

object HistoryUtil {
    val instance get() = this

    val mmkv = MMKV.defaultMMKV()

    /**
     * Lazy, so decoding happens once; a missing value gives an empty HistoryBean, and list is set
     * to a new ArrayList when null.
     */
    @get:JvmName("historyBean") val historyBean by lazy {
        (mmkv.decodeParcelable("history", HistoryBean::class.java, null) ?: HistoryBean())
            .apply {
                if (list == null) {
                    list = ArrayList()
                }
            }
    }

    fun addHistory(bean: MangaDetailBean, chapterId: Int, chapterName: String) {

        // 去除旧的
        getHistoryBean().list
            ?.also { history ->
                history
                    .filter { it.id == bean.id }
                    .also { list ->
                        history.removeAll(list)
                    }
            }

        if (bean.id != null)
            getHistoryBean().list
                ?.apply {
                    add(
                        0,
                        HistoryListBean(
                            bean.id ?: -1,
                            System.currentTimeMillis(),
                            bean.verticalImageUrl,
                            bean.title,
                            chapterId,
                            chapterName,
                            null,
                            -1,
                            bean.viewMethod ?: 1
                        )
                    )

                    // 最多保留 30 条，且只保留 30 天内的
                    val now = System.currentTimeMillis()
                    // The newest entry is at index 0, so trimming works from the tail. For
                    // example, with 32 entries two are removed, then tail entries more than 30
                    // days old are removed until one is recent enough.
                    while (size > 0) {
                        if (size > 30)
                            removeAt(size - 1)
                        else {
                            if (TimeUtil.daysBetween(now, this[size - 1].readTime) > 30)
                                removeAt(size - 1)
                            else {
                                break
                            }
                        }
                    }
                }

        saveHistory()
    }

    /**
     * Runs even when addHistory skipped the insert because bean.id was null.
     */
    fun saveHistory() {
        // 发出通知
        EventMessage.post(EventMessage(275))

        mmkv.encode("history", getHistoryBean())
    }

    fun getHistoryBean() = historyBean

    fun findHistoryBean(id: Int?): HistoryListBean? {
        if (id == null) return null
        return getHistoryBean().list?.find {
            it.id == id
        }
    }

    /**
     * 有记录时返回记录的章节id，否则返回 default
     */
    fun findViewPostId(id: Int?, default: Int?): Int? {
        if (id == null) return null
        val history = getHistoryBean().list?.find {
            it.id == id
        }
        // A found record with a null viewPostId returns null, not default.
        return if (history != null) history.viewPostId else default
    }

    /**
     * 返回记录的章节序号，没有时返回 default
     */
    fun findViewPostNum(id: Int?, default: String?): String? {
        if (id == null) return null
        // Falls back to default both when no record exists and when viewPostNum is null.
        return (getHistoryBean().list?.find {
            it.id == id
        }?.viewPostNum ?: default)
    }
}
