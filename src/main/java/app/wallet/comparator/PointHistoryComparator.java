/*
 * Orders point history entries by update time, newest first.
 */
package app.wallet.comparator;

import com.garrero.app.partPayment.bean.PointHistoryListBean;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * 当前类功能:点数历史数据排序比较器，按更新时间倒序
 */
public final class PointHistoryComparator implements Comparator<PointHistoryListBean> {
    @Override
    public final int compare(PointHistoryListBean first, PointHistoryListBean second) {
        Long updateTime = second.getUpdateTimeMills();
        // A null update time counts as 0, so such entries sort after any positive time.
        Long secondTime = updateTime != null ? updateTime : 0L;
        updateTime = first.getUpdateTimeMills();
        long firstTime = updateTime != null ? updateTime : 0L;
        // The arguments are swapped to reverse the order: first 100 and second 200 give a positive
        // result, placing first after second.
        return ComparisonsKt.compareValues(secondTime, firstTime);
    }
}
