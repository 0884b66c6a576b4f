/*
 * Model that builds the two calls of the sort screen: one for the tag list and one for a paged
 * manga list from a sort request. Each method creates a new service through
 * HomeApiService.Companion.createService() and returns the Call for the caller to run.
 */
package app.ui.model;

import com.lhxia.kotmvp.core.Model;
import com.lib.libcommon.network.request.ResponseWrapper;
import com.garrero.app.partHome.api.HomeApiService;
import java.util.List;
import com.garrero.app.partHome.bean.SortTagBean;
import com.garrero.app.partHome.bean.SortMangaBean;
import com.garrero.app.partHome.bean.MangaSortReqBean;
import com.garrero.app.partGeneral.bean.ListReqBean;
import retrofit2.Call;

/**
 * 发现-分类 Model
 */
public final class DiscoverSortModel implements Model {
    public Call<ResponseWrapper<List<SortTagBean>>> getSortTag() {
        return HomeApiService.Companion.createService().getSortTag();
    }

    public Call<ResponseWrapper<SortMangaBean>> getSortMangaList(ListReqBean<MangaSortReqBean> bean) {
        // The wrapped request bean is turned into a request body before it is passed to the
        // service.
        return HomeApiService.Companion.createService().getSortMangaList(bean.toRequestBody());
    }
}
