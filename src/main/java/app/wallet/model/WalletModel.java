package app.wallet.model;

import com.lhxia.kotmvp.core.Model;
import com.lib.libcommon.network.request.ResponseWrapper;
import com.garrero.app.partGeneral.bean.WalletBalance;
import com.garrero.app.partPayment.api.WalletApiService;
import com.garrero.app.partPayment.bean.PointQuestBean;

import app.network.CallRequest;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

public final class WalletModel implements Model {

    @NotNull
    public final ModelRequest<ResponseWrapper<WalletBalance>> fetchBalance() {
        Call call = WalletApiService.Companion.getInstance().getBalance();
        return new CallRequest(call);
    }

    @NotNull
    public final ModelRequest<ResponseWrapper<List<PointQuestBean>>> fetchQuestList() {
        Call call = WalletApiService.Companion.getInstance().getQuestList();
        return new CallRequest(call);
    }
}
