/*
 * Model that builds the ranking-list call on a newly created HomeApiService; the caller runs the
 * returned Call.
 */
package app.ui.model;

import com.lhxia.kotmvp.core.Model;
import com.lib.libcommon.network.request.ResponseWrapper;
import com.garrero.app.partHome.api.HomeApiService;
import java.util.List;
import com.garrero.app.partHome.bean.RankListBean;
import retrofit2.Call;

/**
 * 发现-排行 Model
 */
public final class RankModel implements Model {
    public Call<ResponseWrapper<List<RankListBean>>> getRank() {
        return HomeApiService.Companion.createService().getRank();
    }
}
