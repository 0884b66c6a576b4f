/*
 * Orders payment history entries by creation time, newest first.
 */
package app.wallet.comparator;

import com.garrero.app.partPayment.bean.PaymentHistoryListBean;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * 当前类功能:支付历史数据排序比较器，按创建时间倒序
 */
public final class PaymentHistoryComparator implements Comparator<PaymentHistoryListBean> {
    @Override
    public final int compare(PaymentHistoryListBean first, PaymentHistoryListBean second) {
        Long createTime = second.getCreateTimeMillis();
        // A null creation time counts as 0, so such entries sort after any positive time.
        Long secondTime = createTime != null ? createTime : 0L;
        createTime = first.getCreateTimeMillis();
        long firstTime = createTime != null ? createTime : 0L;
        // The arguments are swapped to reverse the order: first 100 and second 200 give a positive
        // result, placing first after second.
        return ComparisonsKt.compareValues(secondTime, firstTime);
    }
}
