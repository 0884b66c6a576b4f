/*
 * Diff rules for the history list, which mixes title rows (titleType above zero) and entry rows.
 * isSameItem pairs rows by kind, and isContentSame decides whether a paired row needs rebinding.
 */
package com.garrero.app.partHome.fragment

import com.lib.libcommon.bean.BaseBean
import com.lib.libcommon.util.BaseDiffUtil
import com.garrero.app.partGeneral.bean.HistoryListBean

class HistoryDiffCallback() : BaseDiffUtil<BaseBean>() {
    override fun isContentSame(oldItem: BaseBean, newItem: BaseBean): Boolean {
        // Both casts throw ClassCastException for any bean that is not a HistoryListBean.
        val bean1: HistoryListBean = oldItem as HistoryListBean
        val bean2: HistoryListBean = newItem as HistoryListBean
        // Titles compare only by type, so titleType 2 against 2 counts as unchanged, while entries
        // fall back to equals.
        return if (bean1.titleType > 0) {
            bean1.titleType == bean2.titleType
        }else{ bean1 == bean2 }
    }
    
    override fun isSameItem(oldItem: BaseBean, newItem: BaseBean): Boolean {
        val bean1: HistoryListBean = oldItem as HistoryListBean
        val bean2: HistoryListBean = newItem as HistoryListBean
        // Titles match titles and entries match entries
        return bean1.titleType > 0 && bean2.titleType > 0 || bean1.titleType <= 0 && bean2.titleType <= 0
    }
}
