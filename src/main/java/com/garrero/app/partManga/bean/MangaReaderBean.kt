/*
 * Holds one chapter's reading data, and needToPay combines three nullable flags to decide whether
 * the chapter is still locked, comparing them against the companion constants.
 */
package com.garrero.app.partManga.bean

import com.lib.libcommon.bean.BaseBean

data class MangaReaderBean(
        var comicWorkId: Int? = null,
        var contentType: Int? = null,
        var contentUrls: List<String>? = null,
        var coverImageUrl: String? = null,
        var id: Int? = null,
        var name: String? = null,
        /** 章节收费标识 */
        var payFlag: Int? = null,
        var serialNum: Int? = null,
        /** 用户章节收费标识 */
        var userPayFlag: Int? = null,
        /** 0 收费  1 免费看 */
        var isFree: Int? = 0,
        var yrMoney: String?) : BaseBean() {


    /**
     * 收费章节 且 用户未付费 且不是免费看
     */
    fun needToPay(): Boolean {
        // All three tests must hold: payFlag 2, userPayFlag 1 and isFree 0 returns true, while
        // userPayFlag 2 or isFree 1 returns false; a null payFlag fails the first test, but a null
        // userPayFlag or isFree passes its test.
        return payFlag == CHAPTER_VALUE_PAY && userPayFlag != CHAPTER_USER_PAID && isFree != CHAPTER_VALUE_FREE
    }

    override fun toString(): String {
        return "MangaReaderBean(comicWorkId=$comicWorkId, contentType=$contentType, contentUrls=$contentUrls, coverImageUrl=$coverImageUrl, id=$id, name=$name, payFlag=$payFlag, serialNum=$serialNum, userPayFlag=$userPayFlag, isFree=$isFree, yrMoney=$yrMoney)"
    }


    companion object {
        /**
         * @value 1 免费 2 收费
         */
        const val CHAPTER_VALUE_FREE = 1
        const val CHAPTER_VALUE_PAY = 2

        /**
         * @value 1 未付款 2 已付款
         */
        const val CHAPTER_USER_UNPAID = 1
        const val CHAPTER_USER_PAID = 2
    }

}
