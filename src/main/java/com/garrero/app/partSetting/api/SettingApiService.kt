/*
 * Describes the settings screens' HTTP endpoints as a Retrofit interface whose methods each return
 * an unexecuted Call, with the server reply typed through ResponseWrapper. Callers get an
 * implementation from the companion, which asks RetrofitManager to build one, and then execute or
 * enqueue the Call themselves. Some endpoints take query parameters, while others take a
 * RequestBody the caller must build beforehand.
 */
package com.garrero.app.partSetting.api

import com.lib.libcommon.network.RetrofitManager
import com.lib.libcommon.network.request.ResponseWrapper
import com.garrero.app.partGeneral.bean.CaptchaBean
import com.garrero.app.partGeneral.bean.PicTokenResultBean
import com.garrero.app.partGeneral.bean.UpdateBean
import com.garrero.app.partSetting.bean.AboutUsBean
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paths are relative, so they resolve against the base URL RetrofitManager configures. Retrofit
 * leaves out a nullable query parameter passed as null, so updateUserData sends only the fields
 * that are set.
 */
interface SettingApiService {
    // 安全设置---忘记密码---获取验证码
    @POST("user-api/users/securitysetting/phone/code")
    fun getForgetMsgCode(@Query("phoneNumber") mobile: String, @Query("captchaCode") captchaCode: String?): Call<ResponseWrapper<String>>

    // 安全设置---校验验证码
    @POST("user-api/users/securitysetting/update/vaildateCode")
    fun checkCode(@Body jsonRequestBody: RequestBody): Call<ResponseWrapper<Boolean>>

    // 安全设置---修改密码
    @POST("user-api/users/securitysetting/update/pwd")
    fun changePass(@Body jsonRequestBody: RequestBody): Call<ResponseWrapper<Boolean>>

    // 获取验证码
    @POST("user-api/users/register/captcha")
    fun getCaptcha(@Query("mobile") mobile: String): Call<ResponseWrapper<CaptchaBean>>

    // 设置---关于我们
    @POST("task-api/tasks/app/v1/user/about/me/info")
    fun aboutUs(): Call<ResponseWrapper<AboutUsBean>>

    // 设置---检查版本更新
    @GET("task-api/tasks/app/v1/ver/info")
    fun checkUpdate(): Call<ResponseWrapper<UpdateBean>>

    // 设置---退出登录
    @POST("user-api/users/loginout")
    fun logout(): Call<ResponseWrapper<String>>

    // 用户信息设置---提交数据---昵称、头像、笔名
    @POST("user-api/users/user/update/info")
    fun updateUserData(@Query("nickName") nickName: String?, @Query("avatarUrl") avatarUrl: String?, @Query("penName") penName: String?): Call<ResponseWrapper<Boolean>>

    // 用户信息设置---获取头像上传token
    @POST("oss-api/oss/image/user/avatar/token")
    fun getPicToken(@Body jsonRequestBody: RequestBody): Call<ResponseWrapper<PicTokenResultBean>>

    // 设置---反馈
    @POST("task-api/tasks/app/v1/user/feed/back/upload")
    fun feedback(@Body jsonRequestBody: RequestBody): Call<ResponseWrapper<String>>

    /**
     * The three functions are aliases for one another.
     */
    companion object {
        // Each call asks RetrofitManager again, so whether callers share one instance depends on
        // createService.
        fun getService(): SettingApiService = RetrofitManager.createService(SettingApiService::class.java)
        fun api() = getService()
        fun getInstance() = getService()
    }
}
