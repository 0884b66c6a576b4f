/*
 * Wraps a nullable list of statistics entries and makes it Parcelable by handing each element to
 * StatisticsReqListBean's CREATOR.
 */
package com.garrero.app.partGeneral.bean

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.lib.libcommon.bean.ReqBean

/**
 * Statistics Req - 统计上传参数
 */

@SuppressLint("ParcelCreator")
data class StatisticsReqBean(

    var list : ArrayList<StatisticsReqListBean>? = null

) : ReqBean(), Parcelable {


    /**
     * Rebuilds the list through StatisticsReqListBean.CREATOR. A null list written by
     * writeToParcel comes back as null, not as an empty list.
     */
    constructor(source: Parcel) : this(
        source.createTypedArrayList(StatisticsReqListBean.CREATOR)
    )


    override fun describeContents() = 0

    override fun toString(): String {
        return "StatisticsReqBean(list=$list)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // Writes the element count, or -1 for a null list, followed by each entry's own
        // writeToParcel output.
        writeTypedList(list)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StatisticsReqBean> = object : Parcelable.Creator<StatisticsReqBean> {
            override fun createFromParcel(source: Parcel): StatisticsReqBean = StatisticsReqBean(source)
            override fun newArray(size: Int): Array<StatisticsReqBean?> = arrayOfNulls(size)
        }
    }
}
