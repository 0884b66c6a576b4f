/*
 * Declares the Retrofit POST endpoint for title search; the caller builds the request body and
 * gets a Call wrapping one MangaSearchBean result.
 */
package com.garrero.app.partSearch.api

import com.lib.libcommon.network.request.ResponseWrapper
import com.garrero.app.partSearch.bean.MangaSearchBean
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface MangaSearchApiService {

    companion object {

    }

    @POST("task-api/tasks/app/v1/search/listByTitle")
    fun getSearchResult(@Body body: RequestBody): Call<ResponseWrapper<MangaSearchBean>>
}
