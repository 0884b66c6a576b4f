/*
 * Loads the manga search history from MMKV key "manga_search_history" once, lazily, and guarantees
 * a non-null list. getHistoryBean and getData return the same object.
 */
package com.garrero.app.utilData

import com.tencent.mmkv.MMKV
import com.garrero.app.partGeneral.bean.MangaSearchHistoryBean

object MangaSearchHistoryUtil {

    val mmkv = MMKV.defaultMMKV()
    val instance get() = this

    @get:JvmName("historyBean") private val historyBean by lazy {
        (mmkv.decodeParcelable(
            "manga_search_history",
            MangaSearchHistoryBean::class.java,
            null
        ) ?: MangaSearchHistoryBean())
            .apply {
                if (list == null) {
                    list = ArrayList()
                }
            }
    }

    fun getHistoryBean() = historyBean
    fun getData() = historyBean
    /**
     * A null list gives an empty result, and items with null text are dropped.
     */
    fun getStringList() = historyBean.list.orEmpty().mapNotNull(MangaSearchHistoryTextGetter)
}
