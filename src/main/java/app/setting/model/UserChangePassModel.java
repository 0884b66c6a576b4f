/*
 * Builds the Retrofit calls for changing a password by phone. Each method only creates a Call;
 * nothing is sent until the caller executes or enqueues it.
 */
package app.setting.model;

import com.lhxia.kotmvp.core.Model;
import com.lib.libcommon.network.request.ResponseWrapper;
import com.garrero.app.partGeneral.bean.CaptchaBean;
import com.garrero.app.partLogin.bean.ForgetPassReqBean;
import com.garrero.app.partSetting.api.SettingApiService;
import com.garrero.app.partSetting.bean.CheckCodeReqBean;

import retrofit2.Call;

/** 修改密码: 验证码与新密码的请求 */
public final class UserChangePassModel implements Model {

    public Call<ResponseWrapper<CaptchaBean>> getCaptcha(String phone) {
        return SettingApiService.Companion.getInstance().getCaptcha(phone);
    }

    /**
     * Takes the captcha value, so it is meant to follow getCaptcha.
     */
    public Call<ResponseWrapper<String>> getForgetMsgCode(String phone, String captcha) {
        return SettingApiService.Companion.getInstance().getForgetMsgCode(phone, captcha);
    }

    public Call<ResponseWrapper<Boolean>> changePass(String phone, String newPassword, String validateCode) {
        // Phone, new password and code are wrapped in ForgetPassReqBean, the same body type as the
        // forgot-password request.
        return SettingApiService.Companion.getInstance().changePass(new ForgetPassReqBean(phone, newPassword, validateCode).toRequestBody());
    }

    public Call<ResponseWrapper<Boolean>> checkCode(String phone, String code) {
        return SettingApiService.Companion.getInstance().checkCode(new CheckCodeReqBean(phone, code).toRequestBody());
    }
}
