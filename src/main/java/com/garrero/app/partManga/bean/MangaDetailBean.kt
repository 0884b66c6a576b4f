/*
 * Holds one manga's detail record as a Gson-annotated data bean extending BaseBean. Every field is
 * nullable, and all but userPayFlag default to null, so absent values read as null rather than
 * zero or false.
 */
package com.garrero.app.partManga.bean

import com.google.gson.annotations.SerializedName
import com.lib.libcommon.bean.BaseBean

/**
 * Two properties are renamed against their JSON keys: allCommentCount reads commentCount and
 * firstLevelCommentCount reads firstLevelCommentReplyCount, so renaming these Kotlin properties
 * leaves the mapping unchanged.
 */
data class MangaDetailBean(
    var authorName: String? = null,
    var collectCount: Int? = null,
    var collectionFlag: Boolean? = null,
    var comicType: Int? = null,
    var coverImageUrl: String? = null,
    var description: String? = null,
    var id: Int? = null,
    var operationTags: List<String>? = null,
    var payType: Int? = null,
    var serialFlag: Int? = null,
    var signStatus: Int? = null,
    var tags: List<String>? = null,
    var title: String? = null,
    var totalPopularityCount: Int? = null,
    var verticalImageUrl: String? = null,
    var viewMethod: Int? = null,
    var isDailyUpdate: Boolean? = null,
    var serialDays: Int? = null,
    var viewPostId: Int? = null,
    var viewPostNum: String? = null,
    @SerializedName("commentCount")
    var allCommentCount: Int? = null,
    @SerializedName("firstLevelCommentReplyCount")
    var firstLevelCommentCount: Int? = null,
    var shelfStatus: Int? = null,
    var userPayFlag: Int? = 0,
    var isFree: Int? = null,
) : BaseBean() {
    /**
     * Code 5 means on shelf and 6 means off shelf.
     */
    companion object {
        const val IN_SHELF =  5   // 上架
        const val OFF_SHELF = 6   // 下架
    }
}
