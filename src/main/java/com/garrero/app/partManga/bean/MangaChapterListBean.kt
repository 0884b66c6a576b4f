/*
 * Holds one chapter's payment state as integer flags and derives access checks from them.
 * isFreeChapter treats a null payFlag, or any value other than 2, as free. isChapterPaid and
 * isInTrial compare userPayFlag and isFree with the companion constants, and setPaid writes those
 * same constants back.
 */
package com.garrero.app.partManga.bean

import com.lib.libcommon.bean.BaseBean

data class MangaChapterListBean(
    /**
     * 连载编号
     */
    var id: Int? = null,
    /**
     * 集数
     */
    var serialNum: String? = null,
    /**
     * 付费章节标记(1:免费，2:付费)
     */
    var payFlag: Int? = 0,
    /**
     * 是否已付费(1:未付费,2:已付费)
     */
    var userPayFlag: Int? = 0,
    /**
     * 是否限时免费
     */
    var isFree: Int? = 0,
    /**
     * 是否是更多查看
     */
    var isMore: Boolean = false
) : BaseBean() {

    /**
     * 该章节是否为免费章节,不包括试读;该类型为查看权限，不是付费状态
     */
    val isFreeChapter: Boolean
        get() = payFlag == null || payFlag != CHAPTER_VALUE_PAY


    /**
     * 该章节是否已被用户付费;该类型和是否试读有交互，如果是试读，则不管是否付费都可以免费试读
     */
    val isChapterPaid: Boolean
        get() = userPayFlag == CHAPTER_USER_PAID

    /**
     * 是否是试读章节
     */
    val isInTrial: Boolean
        get() = isFree == CHAPTER_FREE_TRIAL

    /**
     * 设置章节支付状态
     */
    fun setPaid(chapterPaid: Boolean) {
        // Writing 2 or 1 here keeps isChapterPaid consistent, so setPaid(true) makes it return
        // true.
        userPayFlag = if (chapterPaid) CHAPTER_USER_PAID else CHAPTER_USER_UNPAID
    }

    companion object {

        const val CHAPTER_USER_UNPAID = 1
        const val CHAPTER_USER_PAID = 2
        /**
         * Shares the value 1 with the unpaid and free constants, but only isFree is compared with
         * it.
         */
        const val CHAPTER_FREE_TRIAL = 1
        const val CHAPTER_VALUE_FREE = 1
        const val CHAPTER_VALUE_PAY = 2
    }
}
