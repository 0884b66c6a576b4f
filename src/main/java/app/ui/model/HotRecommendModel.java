/*
 * Model that builds the hot-recommendation call on a newly created service. It passes the excluded
 * ids, the page size and the nullable page bounds unchanged to getHotManga.
 */
package app.ui.model;

import com.lhxia.kotmvp.core.Model;
import com.lib.libcommon.network.request.ResponseWrapper;
import com.garrero.app.partHome.api.HomeApiService;
import com.garrero.app.partHome.bean.HotMangaBean;
import retrofit2.Call;

/**
 * 热门推荐 Model
 */
public final class HotRecommendModel implements Model {
    public Call<ResponseWrapper<HotMangaBean>> getHotRecommendList(String excludeIds, int pageSize, Integer pageFrom, Integer pageTo) {
        return HomeApiService.Companion.createService().getHotManga(excludeIds, pageSize, pageFrom, pageTo);
    }
}
