/*
 * Declares the Retrofit endpoints for phone-based sign-in: checking whether a number is
 * registered, fetching a captcha, requesting SMS codes for login, registration and password reset,
 * then logging in by password or code, registering, resetting the password and reading the wallet
 * balance. Each method returns an unexecuted Call of ResponseWrapper, so the caller chooses
 * synchronous or asynchronous execution. Endpoints taking a RequestBody leave building the body to
 * the caller, while the others send values as query parameters.
 */
package com.garrero.app.partLogin.api

import com.lib.libcommon.network.RetrofitManager
import com.lib.libcommon.network.request.ResponseWrapper
import com.garrero.app.partGeneral.bean.CaptchaBean
import com.garrero.app.partGeneral.bean.UserBean
import com.garrero.app.partGeneral.bean.WalletBalance
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface LoginApiService {
    @POST("user-api/users/register/isUserExist")
    fun checkPhoneStat(@Query("mobile") mobile: String): Call<ResponseWrapper<Boolean>>

    @POST("user-api/users/forget/phone/code")
    fun getForgetMsgCode(
        @Query("phoneNumber") mobile: String,
        @Query("captchaCode") captchaCode: String?
    ): Call<ResponseWrapper<String>>

    @POST("user-api/users/passport/phone/code")
    fun getLoginMsgCode(
        @Query("phoneNumber") phoneNumber: String,
        @Query("captchaCode") captchaCode: String?
    ): Call<ResponseWrapper<String>>

    @POST("user-api/users/register/phone/code")
    fun getRegMsgCode(
        @Query("phoneNumber") phoneNumber: String,
        @Query("captchaCode") captchaCode: String?
    ): Call<ResponseWrapper<String>>

    @POST("user-api/users/register/captcha")
    fun getCaptcha(@Query("mobile") mobile: String): Call<ResponseWrapper<CaptchaBean>>

    @POST("user-api/users/forget/phone")
    fun forgetPass(@Body body: RequestBody): Call<ResponseWrapper<Boolean>>

    @POST("user-api/users/passport/pwd")
    fun loginByPass(@Body body: RequestBody): Call<ResponseWrapper<UserBean>>

    @POST("user-api/users/passport/phone")
    fun loginByCode(
        @Query("phoneNumber") phoneNumber: String,
        @Query("validateCode") validateCode: String
    ): Call<ResponseWrapper<UserBean>>

    @POST("user-api/users/register/phone")
    fun register(@Body body: RequestBody): Call<ResponseWrapper<Boolean>>

    @POST("task-api/tasks/trade/getBalance")
    fun getBalance(): Call<ResponseWrapper<WalletBalance>>

    companion object {

        fun createService() =
            RetrofitManager.createService(LoginApiService::class.java)
        // get() only delegates to createService, so both go through RetrofitManager each time they
        // are called.
        fun get() = createService()
    }
}
