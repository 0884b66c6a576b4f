package app.setting.model;

import com.lhxia.kotmvp.core.Model;
import com.garrero.app.partSetting.api.SettingApiService;

import app.network.CallRequest;

import retrofit2.Call;

/**
 * 当前类功能:设置页的model
 */
public final class SettingModel implements Model {
    /**
     * 提交用户信息，DEFAULT_ALL 中置位的参数按 null 提交
     */
    public static ModelRequest updateUserData(SettingModel settingModel, String nickname, String aboutMe,String birthday, int DEFAULT_ALL){
        if((DEFAULT_ALL & 0x01) != 0) {
            nickname = null;
        }
        if((DEFAULT_ALL & 0x02) != 0) {
            aboutMe = null;
        }
        if((DEFAULT_ALL & 0x04) != 0) {
            birthday = null;
        }
        Call call = SettingApiService.Companion.getInstance().updateUserData(nickname, aboutMe, birthday);
        return new CallRequest(call);
    }
}
