/*
 * Declares the POST endpoints the home screens call through Retrofit. These cover banners, new,
 * hot and ranked titles, daily cards, bookshelf favorites, reading status, tags, sharing, trial
 * sign-up, statistics and user info. Each method returns an unexecuted Call wrapping a
 * ResponseWrapper, so the caller must execute or enqueue it. Every companion factory routes
 * through RetrofitManager.createService.
 */
package com.garrero.app.partHome.api

import com.lib.libcommon.network.RetrofitManager
import com.lib.libcommon.network.request.ResponseWrapper
import com.garrero.app.partGeneral.bean.UserInfoBean
import com.garrero.app.partHome.bean.BannerBean
import com.garrero.app.partHome.bean.BookshelfFavBean
import com.garrero.app.partHome.bean.DailyCardBean
import com.garrero.app.partHome.bean.HistoryStatusBean
import com.garrero.app.partHome.bean.HotMangaBean
import com.garrero.app.partHome.bean.NewMangaListBean
import com.garrero.app.partHome.bean.RankListBean
import com.garrero.app.partHome.bean.SortMangaBean
import com.garrero.app.partHome.bean.SortTagBean
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface HomeApiService {
    /**
     * Paths have no leading slash, so Retrofit resolves them relative to the base URL of the
     * instance RetrofitManager builds.
     */
    @POST("task-api/tasks/app/v1/pop/listBanners")
    fun getBanner(): Call<ResponseWrapper<List<BannerBean>?>?>

    @POST("task-api/tasks/app/v1/pop/listNew")
    fun getNewManga(): Call<ResponseWrapper<List<NewMangaListBean>?>?>

    /**
     * Uses the same path as getRankList below, but this method parses the data as a list of
     * nullable RankListBean entries.
     */
    @POST("task-api/tasks/app/v1/search/popularity")
    fun getRank(): Call<ResponseWrapper<List<RankListBean?>?>?>

    @POST("task-api/tasks/app/v1/pop/list")
    fun getHotManga(
        @Query("excludeIds") excludeIds: String?,
        @Query("pageSize") pageSize: Int?,
        @Query("pageFrom") pageFrom: Int?,
        @Query("pageTo") pageTo: Int?
    ): Call<ResponseWrapper<HotMangaBean?>?>


    @POST("task-api/tasks/app/v1/search/dly_up")
    fun getDailyCards(): Call<ResponseWrapper<List<DailyCardBean>?>?>

    @POST("task-api/tasks/app/v1/user/collection/page")
    fun getFavList(@Body body: RequestBody): Call<ResponseWrapper<BookshelfFavBean?>?>


    @POST("task-api/tasks/app/v1/user/collection/batch_delete")
    fun delFav(@Body body: RequestBody): Call<ResponseWrapper<Boolean?>?>


    /**
     * All four parameters are non-null, so every call sends all four as query strings, with the
     * chapter id converted from Int.
     */
    @POST("task-api/tasks/app/v1/user/collection/update")
    fun sendFavRead(
        @Query("comicWorkId") comicWorkId: String,
        @Query("lastReadChapterId") lastReadChapterId: Int,
        @Query("lastReadChapter") lastReadChapter: String,
        @Query("lastReadTime") lastReadTime: String
    ): Call<ResponseWrapper<String?>?>


    /**
     * Maps a nullable string key to a nullable HistoryStatusBean, so callers must handle both
     * missing keys and null entries.
     */
    @POST("task-api/tasks/app/v1/comics/comic/new_chapter_serial_num")
    fun historyRead(@Body body: RequestBody): Call<ResponseWrapper<Map<String?, HistoryStatusBean?>?>?>


    @POST("task-api/tasks/app/v1/search/tag")
    fun getSortTag(): Call<ResponseWrapper<List<SortTagBean?>?>?>

    @POST("task-api/tasks/app/v1/search/type")
    fun getSortMangaList(@Body body: RequestBody): Call<ResponseWrapper<SortMangaBean?>?>


    @POST("user-api/users/user/share")
    fun shareSuccess(): Call<ResponseWrapper<String?>?>


    @POST("user-api/users/user/signSevenFree")
    fun getTrial(): Call<ResponseWrapper<String?>?>


    /**
     * Uses the same popularity path as getRank, but hands back the data as a String.
     */
    @POST("task-api/tasks/app/v1/search/popularity")
    fun getRankList(): Call<ResponseWrapper<String?>?>


    @POST("datacute-api/data/section_click")
    fun sendStatistic(@Body body: RequestBody): Call<ResponseWrapper<String?>?>


    @POST("user-api/users/user/info")
    fun refreshUserInfo(): Call<ResponseWrapper<UserInfoBean?>?>


    companion object {
        fun createService(): HomeApiService {
            return RetrofitManager.createService(HomeApiService::class.java)
        }
        // create, createGet and getInstance are aliases that each return createService().
        fun create() = createService()
        fun createGet() = createService()
        fun getInstance() = createService()
    }
}
