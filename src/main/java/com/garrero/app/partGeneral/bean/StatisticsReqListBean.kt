/*
 * Records one statistics entry with chapter, device, user and work ids, a work name, a time and an
 * uploaded flag, and flattens it to and from a Parcel. The Parcel constructor reads the five
 * strings, the long and the int in exactly the order writeToParcel writes them. Reordering either
 * side alone shifts every later field.
 */
package com.garrero.app.partGeneral.bean

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.lib.libcommon.bean.ReqBean

/**
 * Statistics Req List - 统计上传参数
 */

@SuppressLint("ParcelCreator")
data class StatisticsReqListBean(

    var chapterId : String? = null,

    var deviceId : String? = null,

    var userId : String? = null,

    var workId : String? = null,

    var workName : String? = null,

    var time : Long = 0L,

    var uploaded : Boolean = false

) : ReqBean(), Parcelable {


    /**
     * Any of the five strings may come back null, which matches the nullable properties.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readLong(),
        source.readInt() == 1
    )

    override fun describeContents() = 0

    override fun toString(): String {
        return "StatisticsReqListBean(chapterId=$chapterId, deviceId=$deviceId, userId=$userId, workId=$workId, workName=$workName, time=$time, uploaded=$uploaded)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(chapterId)
        writeString(deviceId)
        writeString(userId)
        writeString(workId)
        writeString(workName)
        writeLong(time)
        // Writes 1 for true and 0 for false, which pairs with the read in the Parcel constructor.
        writeInt(if (uploaded) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StatisticsReqListBean> = object : Parcelable.Creator<StatisticsReqListBean> {
            override fun createFromParcel(source: Parcel): StatisticsReqListBean = StatisticsReqListBean(source)
            override fun newArray(size: Int): Array<StatisticsReqListBean?> = arrayOfNulls(size)
        }
    }
}
