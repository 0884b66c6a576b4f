/*
 * Builds the settings screen's network calls from SettingApiService. Some are wrapped in a
 * CallRequest and returned as a ModelRequest; the others return the raw Retrofit Call for the
 * caller to execute.
 */
package app.setting.model;

import com.lhxia.kotmvp.core.Model;
import com.garrero.app.partSetting.api.SettingApiService;
import com.garrero.app.partSetting.bean.AboutUsBean;
import com.garrero.app.partSetting.bean.FeedbackReqBean;
import com.garrero.app.partGeneral.bean.PicTokenReqBean;
import com.garrero.app.partGeneral.bean.PicTokenResultBean;
import com.garrero.app.partGeneral.bean.UpdateBean;
import com.lib.libcommon.network.request.ResponseWrapper;

import java.io.File;

import com.lib.libcommon.network.request.CallRequest;

import retrofit2.Call;

/**
 * 当前类功能:设置页的model
 */
public final class SettingModel implements Model {
    /**
     * 提交用户信息 (昵称, 头像, 笔名)，nullMask 中置位的参数按 null 提交
     */
    public static ModelRequest updateUserData(SettingModel settingModel, String nickname, String avatarUrl,String penName, int nullMask){
        // nullMask bits: 0x01 clears nickname, 0x02 clears avatarUrl, 0x04 clears penName.
        // Example: mask 5 (0x01|0x04) sends nickname and penName as null and keeps avatarUrl.
        if((nullMask & 0x01) != 0) {
            nickname = null;
        }
        if((nullMask & 0x02) != 0) {
            avatarUrl = null;
        }
        if((nullMask & 0x04) != 0) {
            penName = null;
        }
        return new CallRequest(SettingApiService.Companion.getInstance().updateUserData(nickname, avatarUrl, penName));
    }

    /** 修改昵称/头像 (null 不修改) */
    @SuppressWarnings("unchecked")
    public ModelRequest<ResponseWrapper<Boolean>> updateUserInfo(String nickName, String avatarUrl) {
        // Pen name is passed as null directly and mask 0 clears nothing, so only nulls the caller
        // passed reach the request.
        return updateUserData(this, nickName, avatarUrl, null, 0);
    }

    public ModelRequest<ResponseWrapper<String>> feedback(String pic, int type, String desc, String contact) {
        // The bean takes its arguments in the order pic, desc, contact, type, which differs from
        // this method's parameter order.
        return new CallRequest<>(SettingApiService.Companion.getInstance().feedback(new FeedbackReqBean(pic, desc, contact, type).toRequestBody()));
    }

    public ModelRequest<ResponseWrapper<PicTokenResultBean>> getPicToken(File file) {
        // The file goes into a request bean together with a fixed false flag, and that bean is
        // sent as the body of the token request.
        return new CallRequest<>(SettingApiService.Companion.getInstance().getPicToken(new PicTokenReqBean(file, false).toRequestBody()));
    }

    /**
     * These three return the Call unwrapped, so the caller must enqueue or execute it itself.
     */
    public Call<ResponseWrapper<UpdateBean>> checkUpdate() {
        return SettingApiService.Companion.getInstance().checkUpdate();
    }

    public Call<ResponseWrapper<String>> logout() {
        return SettingApiService.Companion.getInstance().logout();
    }

    public Call<ResponseWrapper<AboutUsBean>> aboutUs() {
        return SettingApiService.Companion.getInstance().aboutUs();
    }
}
