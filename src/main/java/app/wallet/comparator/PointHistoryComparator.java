package app.wallet.comparator;

import com.garrero.app.partPayment.bean.PointHistoryListBean;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * 当前类功能:点数历史数据排序比较器，按更新时间倒序
 */
public final class PointHistoryComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        Long updateTime = ((PointHistoryListBean) second).getUpdateTimeMills();
        Long secondTime = updateTime != null ? updateTime : 0L;
        updateTime = ((PointHistoryListBean) first).getUpdateTimeMills();
        long firstTime = updateTime != null ? updateTime : 0L;
        return ComparisonsKt.compareValues(secondTime, firstTime);
    }
}
