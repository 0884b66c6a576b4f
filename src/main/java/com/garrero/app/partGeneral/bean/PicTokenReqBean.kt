/*
 * Describes a file by type, size and watermark flag and turns these into a JSON request body.
 */
package com.garrero.app.partGeneral.bean

import com.lib.libcommon.bean.BaseBean
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.File

/**
 * Pic Token Req
 */

data class PicTokenReqBean(

    var fileType : String,

    var fileSize : Long,

    //是否添加水印
    var isAddWM : Boolean = false

) : BaseBean() {

    constructor(
        file : File,
        isAddWM : Boolean = false
    ) : this(
        file.name.trim().split(".").let {
            // The type is the piece after the last dot, so "a.tar.png" gives "png". A dotless name
            // splits into one piece, so the current milliseconds are used instead. A missing or
            // non-regular file gets size -1.
            if (it.size >= 2) it[it.size - 1] else System.currentTimeMillis().toString()
        },
        file.let { if (it.exists() && it.isFile) it.length() else -1L },
        isAddWM
    )

    /**
     * Sends the keys fileType, fileSize and isAddWM with a UTF-8 JSON media type.
     */
    fun toRequestBody(): RequestBody = JSONObject()
        .put("fileType", fileType)
        .put("fileSize", fileSize)
        .put("isAddWM", isAddWM)
        .toString()
        .toRequestBody("application/json; charset=utf-8".toMediaType())

    override fun toString(): String {
        return "PicTokenReqBean(fileType=$fileType, fileSize=$fileSize, isAddWM=$isAddWM)"
    }

    companion object
}
