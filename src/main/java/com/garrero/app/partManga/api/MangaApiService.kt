/*
 * Declares the Retrofit endpoints for comic detail, the chapter directory, chapter reading,
 * favourites, chapter purchase, wallet balance and comments. Every method is a POST that returns a
 * Call wrapping a ResponseWrapper, and callers must enqueue or execute that Call themselves. An
 * instance comes from getService, which hands this interface to RetrofitManager.createService.
 * Most endpoints send their arguments as query parameters. The chapter directory and comment
 * endpoints instead take a RequestBody that the caller has already serialized.
 */
package com.garrero.app.partManga.api

import com.lib.libcommon.network.RetrofitManager
import com.lib.libcommon.network.request.ResponseWrapper
import com.garrero.app.partGeneral.bean.WalletBalance
import com.garrero.app.partManga.bean.MangaChapterBean
import com.garrero.app.partManga.bean.MangaCommentBean
import com.garrero.app.partManga.bean.MangaCommentListBean
import com.garrero.app.partManga.bean.MangaDetailBean
import com.garrero.app.partManga.bean.MangaReaderBean
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface MangaApiService {

    /**
     * comicWorkId goes in the URL query string, not in a body, even though the method is POST.
     */
    @POST("task-api/tasks/app/v1/comics/comic/info")
    fun getMangaDetail(@Query("comicWorkId")comicWorkId:Int):Call<ResponseWrapper<MangaDetailBean>>

    @POST("task-api/tasks/app/v1/comics/chapter/dir")
    fun getMangaChapter( @Body body:RequestBody):Call<ResponseWrapper<MangaChapterBean>>

    @POST("task-api/tasks/app/v1/user/collection/add")
    fun setFav(@Query("comicWorkId")comicWorkId:Int,
               @Query("lastReadChapterId")lastReadChapterId:Int?,
               @Query("lastReadChapter")lastReadChapter:String?,
               @Query("lastReadTime")lastReadTime:String?
    ):Call<ResponseWrapper<String>>
    @POST("task-api/tasks/app/v1/user/collection/delete")
    fun setUnfav(@Query("comicWorkId")comicWorkId:Int):Call<ResponseWrapper<String>>


    /**
     * Takes the same comicWorkId and chapterId as getMangaReaderDataLogin below, which posts to
     * the login path instead. The caller chooses which of the two to use.
     */
    @POST("task-api/tasks/app/v1/comics/chapter/info")
    fun getMangaReaderData(@Query("comicWorkId")comicWorkId:Int,
                           @Query("chapterId")chapterId:Int):Call<ResponseWrapper<MangaReaderBean>>

    @POST("task-api/tasks/app/v1/comics/login/chapter/info")
    fun getMangaReaderDataLogin(@Query("comicWorkId")comicWorkId:Int,
                                @Query("chapterId")chapterId:Int):Call<ResponseWrapper<MangaReaderBean>>



    @POST("task-api/tasks/app/v1/comic/buy/increase")
    fun payChapter(@Query("chapterId")chapterId:Int,
                   @Query("workId")comicWorkId:Int,
                   @Query("yrMoney")yrMoney:String,
                   @Query("payType")payType:Int,
                   @Query("deviceType")deviceType:Int,
                   @Query("payFrom")payFrom:Int):Call<ResponseWrapper<Boolean>>


    @POST("task-api/tasks/trade/getBalance")
    fun getBalance():Call<ResponseWrapper<WalletBalance>>

    /**
     * Shares the MangaCommentBean response type with getSubCommentList, so one parsing path serves
     * both pages.
     */
    @POST("task-api/tasks/app/v1/comment/page")
    fun getCommentList(@Body body: RequestBody): Call<ResponseWrapper<MangaCommentBean>>
    @POST("task-api/tasks/app/v1/comment/page_child")
    fun getSubCommentList(@Body body: RequestBody): Call<ResponseWrapper<MangaCommentBean>>
    @POST("task-api/tasks/app/v1/comment/thumb_up")
    fun sendLikeComment(@Body body: RequestBody): Call<ResponseWrapper<String>>
    /**
     * Unlike the like and delete calls, which return a String, adding a comment returns a
     * MangaCommentListBean.
     */
    @POST("task-api/tasks/app/v1/comment/add")
    fun sendComment(@Body body: RequestBody): Call<ResponseWrapper<MangaCommentListBean>>
    @POST("task-api/tasks/app/v1/comment/delete")
    fun sendDelComment(@Body body: RequestBody): Call<ResponseWrapper<String>>


    companion object {

        // Each call asks RetrofitManager.createService for the service; whether the instance is
        // reused is up to RetrofitManager.
        fun getService(): MangaApiService
            = RetrofitManager.createService(MangaApiService::class.java)
    }
}
