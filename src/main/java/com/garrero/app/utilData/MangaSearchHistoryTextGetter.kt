/*
 * Function object that maps a search history item to its text, so mapNotNull skips null texts.
 */
package com.garrero.app.utilData

import com.garrero.app.partGeneral.bean.MangaSearchHistoryListBean

/**
 * 取出搜索记录的文字
 */
object MangaSearchHistoryTextGetter : (MangaSearchHistoryListBean) -> String? {
    override fun invoke(item: MangaSearchHistoryListBean): String? {
        return item.text
    }
}
