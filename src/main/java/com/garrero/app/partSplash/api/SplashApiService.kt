/*
 * Declares Retrofit endpoints for the launch flow: an update check by deviceCode and channel code,
 * posting an app-store tag, and a token check through refresh. Each method returns an unexecuted
 * Call whose body is wrapped in ResponseWrapper.
 */
package com.garrero.app.partSplash.api

import com.lib.libcommon.network.RetrofitManager
import com.lib.libcommon.network.request.ResponseWrapper
import com.garrero.app.partGeneral.bean.UpdateBean
import com.garrero.app.partGeneral.bean.UserBean
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SplashApiService {
    /**
     * 更新-查询渠道信息
     * @param deviceCode app专属密钥
     * @param code 渠道号
     */
    @GET("task-api/tasks/app/v1/ver/info")
    fun checkUpdate(@Query("deviceCode") deviceCode: String?, @Query("code") code: String?): Call<ResponseWrapper<UpdateBean>>

    /**
     * 提交应用商店标签
     * @param tag 标签
     */
    @POST("task-api/tasks/app/v1/ver/tag")
    fun postChannel(@Query("deviceCode") deviceCode:String?, @Query("tag") tag: String?): Call<ResponseWrapper<String>>

    /**
     * token可用性检测
     */
    @POST("user-api/users/passport/refreshtoken")
    fun refreshToken(): Call<ResponseWrapper<UserBean>>

    companion object {
        // Every read of service calls RetrofitManager.createService again, and create and
        // getInstance just return that getter's result.
        val service: SplashApiService
            get() = RetrofitManager.createService(SplashApiService::class.java)
        fun create() = service
        fun getInstance() = service
    }
}
