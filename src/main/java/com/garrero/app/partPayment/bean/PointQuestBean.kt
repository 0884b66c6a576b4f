/*
 * Holds one points quest: its reward amount, its progress counts and a status, which is compared
 * against the constants below.
 */
package com.garrero.app.partPayment.bean

import com.lib.libcommon.bean.BaseBean

data class PointQuestBean(
    var description: String? = null,
    var name: String? = null,
    var rdMoney: Int? = null,
    var status: Int? = null,
    var type: Int? = null,
    var totalTimes: Int?= null, // 必须完成
    var completedTimes: Int?=null // 完成次数
) : BaseBean() {
    /**
     * Status codes for the status field: 0 is a new quest, 1 means the reward can be claimed, 2
     * means the quest is over.
     */
    companion object {
        /**
         * 新任务
         */
        const val QUEST_NEW = 0

        /**
         * 可领取
         */
        const val QUEST_CLEAR = 1

        /**
         * 任务结束
         */
        const val QUEST_OVER = 2
    }
}
