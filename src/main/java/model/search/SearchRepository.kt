/*
 * Builds the manga search request. The list request bean is serialised and sent through a
 * MangaSearchApiService that RetrofitManager.createService returns on each call, and the call is
 * wrapped in CallRequest.
 */
package model.search

import com.lib.libcommon.network.request.CallRequest
import com.lhxia.kotmvp.core.Model
import com.lib.libcommon.network.RetrofitManager
import com.lib.libcommon.network.request.ResponseWrapper
import com.garrero.app.partGeneral.bean.ListReqBean
import com.garrero.app.partSearch.api.MangaSearchApiService
import com.garrero.app.partSearch.bean.MangaSearchBean
import com.garrero.app.partSearch.bean.MangaSearchReqBean

class SearchRepository : Model {

    fun searchManga(bean: ListReqBean<MangaSearchReqBean>)
            : Model.ModelRequest<ResponseWrapper<MangaSearchBean>> {

        val call = RetrofitManager.createService(MangaSearchApiService::class.java)
            .getSearchResult(bean.toRequestBody())
        return CallRequest(call)
    }
}
