/*
 * Model that builds the refreshUserInfo call on a newly created HomeApiService; the caller runs
 * the returned Call.
 */
package app.ui.model;

import com.lhxia.kotmvp.core.Model;
import com.lib.libcommon.network.request.ResponseWrapper;
import com.garrero.app.partHome.api.HomeApiService;
import com.garrero.app.partGeneral.bean.UserInfoBean;
import retrofit2.Call;

/**
 * 我的 Model
 */
public final class UserModel implements Model {
    public Call<ResponseWrapper<UserInfoBean>> refreshUserInfo() {
        return HomeApiService.Companion.createService().refreshUserInfo();
    }
}
