/*
 * Holds one point-history entry and maps its numeric source code to a display label through
 * ViewUtils string resources each time the label is read.
 */
package com.garrero.app.partPayment.bean

import com.lib.libcommon.bean.BaseBean
import com.garrero.app.R
import com.lib.libcommon.util.ViewUtils
/**
 * 积分历史列表 Bean
 */
data class PointHistoryListBean(
    var id: String? = null,
    var source: Int? = null,
    var rdMoney: String? = null,
    var updateTimeMills: Long? = null,
    var titleType: Int = 0
) : BaseBean() {

    /**
     * Codes 0 through 7 each pick their own string resource. Null or any other value, for example
     * 8, gives the dash string.
     */
    val sourceString: String get() {
        return when (source) {
            0 -> ViewUtils.getString(R.string.book_purchased)
            1 -> ViewUtils.getString(R.string.chapter_purchased)
            2 -> ViewUtils.getString(R.string.age_verification)
            3 -> ViewUtils.getString(R.string.complete_profile)
            4 -> ViewUtils.getString(R.string.sign_in)
            5 -> ViewUtils.getString(R.string.sign_in_accumulated)
            6 -> ViewUtils.getString(R.string.recharge)
            7 -> ViewUtils.getString(R.string.get_in_promo)
            else -> ViewUtils.getString(R.string.dash)
        }
    }
}
