/*
 * Declares the Retrofit endpoints for the wallet balance, point quests, point exchange, recharge
 * orders, payment and point histories, and purchased comic chapters. Every method is a POST that
 * returns an unexecuted Call wrapping its ResponseWrapper payload, so nothing reaches the network
 * until the caller executes or enqueues it. Almost every argument travels as a URL query
 * parameter; only getMangaBoughtList sends a request body. The companion object is the single way
 * shown to obtain an implementation.
 */
package com.garrero.app.partPayment.api

import com.lib.libcommon.network.RetrofitManager
import com.lib.libcommon.network.request.ResponseWrapper
import com.garrero.app.partGeneral.bean.WalletBalance
import com.garrero.app.partPayment.bean.MangaBoughtBean
import com.garrero.app.partPayment.bean.PaymentHistoryBean
import com.garrero.app.partPayment.bean.PointHistoryBean
import com.garrero.app.partPayment.bean.PointQuestBean
import com.garrero.app.partPayment.bean.WechatPaymentBean
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface WalletApiService {

    companion object {
        /**
         * Builds the implementation through RetrofitManager.createService with this interface's
         * class.
         */
        fun getService(): WalletApiService = RetrofitManager.createService(WalletApiService::class.java)
        /**
         * create, instance and getInstance are plain aliases that each delegate to getService and
         * return the same kind of proxy.
         */
        fun create() = getService()
        fun instance() = getService()
        fun getInstance() = getService()
    }

    @POST("user-api/users/task/list")
    fun getQuestList(): Call<ResponseWrapper<List<PointQuestBean>>>

    @POST("user-api/users/task/receive")
    fun receiveQuestPoint(@Query("type") type: Int?): Call<ResponseWrapper<String>>

    @POST("task-api/tasks/trade/getBalance")
    fun getBalance(): Call<ResponseWrapper<WalletBalance>>

    /**
     * pageNo and pageSize are non-null Ints and so are always sent; the three string filters are
     * dropped when null.
     */
    @POST("task-api/tasks/trade/listStreams")
    fun paymentHistory(
        @Query("deviceType") deviceType: String?,
        @Query("operType") operType: String?,
        @Query("payFrom") from: String?,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: Int
    ): Call<ResponseWrapper<PaymentHistoryBean>>

    @POST("task-api/tasks/trade/createOrder")
    fun alipay(
        @Query("deviceType") deviceType: String?,
        @Query("rechargeType") rechargeType: String?,
        @Query("money") money: String?,
        @Query("payFrom") from: String?
    ): Call<ResponseWrapper<String>>

    @POST("task-api/tasks/trade/wxPay")
    fun wechat(
        @Query("deviceType") deviceType: String?,
        @Query("money") money: String?,
        @Query("payFrom") from: String?
    ): Call<ResponseWrapper<WechatPaymentBean>>

    @POST("task-api/tasks/trade/exchange")
    fun exchangePoint(@Query("point") point: String?): Call<ResponseWrapper<String>>

    @POST("task-api/tasks/trade/rd/listStream")
    fun pointHistory(
        @Query("type") type: String?,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: Int
    ): Call<ResponseWrapper<PointHistoryBean>>

    @POST("user-api/users/user/isFirstCharge")
    fun getIsFirstCharge(): Call<ResponseWrapper<String>>

    @POST("task-api/tasks/app/v1/comics/chapter/payed")
    fun getMangaBoughtList(@Body body: RequestBody): Call<ResponseWrapper<MangaBoughtBean>>
}
