/*
 * Builds wallet requests through WalletApiService. Balance and quest list are wrapped as
 * ModelRequests through CallRequest. Bought manga, point history and payment history return raw
 * Retrofit Calls that the caller must run itself. Nothing here keeps state between calls.
 */
package app.wallet.model;

import com.lhxia.kotmvp.core.Model;
import com.lib.libcommon.network.request.ResponseWrapper;
import com.garrero.app.partGeneral.bean.WalletBalance;
import com.garrero.app.partPayment.api.WalletApiService;
import com.garrero.app.partPayment.bean.PointQuestBean;
import com.garrero.app.partPayment.bean.MangaBoughtBean;
import com.garrero.app.partPayment.bean.PointHistoryBean;
import com.garrero.app.partPayment.bean.PaymentHistoryBean;
import com.garrero.app.partGeneral.bean.ListReqBean;

import com.lib.libcommon.network.request.CallRequest;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

public final class WalletModel implements Model {

    @NotNull
    public final ModelRequest<ResponseWrapper<WalletBalance>> fetchBalance() {
        // The raw Call is passed to CallRequest, which turns it into the ModelRequest returned to
        // the caller.
        Call call = WalletApiService.Companion.getInstance().getBalance();
        return new CallRequest(call);
    }

    @NotNull
    public final ModelRequest<ResponseWrapper<List<PointQuestBean>>> fetchQuestList() {
        Call call = WalletApiService.Companion.getInstance().getQuestList();
        return new CallRequest(call);
    }

    /** 已购漫画 */
    @NotNull
    public final Call<ResponseWrapper<MangaBoughtBean>> getMangaBoughtList(@NotNull ListReqBean<?> query) {
        // The whole query bean is serialized into the request body, so paging lives inside
        // ListReqBean.
        return WalletApiService.Companion.getInstance().getMangaBoughtList(query.toRequestBody());
    }

    /** 积分明细: position 0 收入 / 1 支出 */
    @NotNull
    public final Call<ResponseWrapper<PointHistoryBean>> getPointHistory(int position, int pageNo) {
        // The tab position is sent as a string, and page size is fixed at 30 rows per request.
        return WalletApiService.Companion.getInstance().pointHistory(String.valueOf(position), pageNo, 30);
    }

    /** 充值/消费记录: page 0 充值 / 1 消费 */
    @NotNull
    public final Call<ResponseWrapper<PaymentHistoryBean>> rechargeData(int page, int pageNo, int pageSize) {
        // Only page and the paging values vary. The first and third arguments are always "0", and
        // page is converted to a string before being sent.
        return WalletApiService.Companion.getInstance().paymentHistory("0", String.valueOf(page), "0", pageNo, pageSize);
    }
}
