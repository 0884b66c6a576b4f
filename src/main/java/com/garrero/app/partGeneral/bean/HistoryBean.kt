/*
 * Wraps a list of HistoryListBean entries so it can cross a Parcel, writing and reading each entry
 * through HistoryListBean's own parcelling.
 */
package com.garrero.app.partGeneral.bean

import android.os.Parcel
import android.os.Parcelable
import com.lib.libcommon.bean.BaseBean

data class HistoryBean(var list: ArrayList<HistoryListBean>? = null) : BaseBean(), Parcelable {
    /**
     * A null list round-trips as null, because writeTypedList and createTypedArrayList both carry
     * the null marker.
     */
    constructor(source: Parcel) : this(
        source.createTypedArrayList(HistoryListBean.CREATOR)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeTypedList(list)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HistoryBean> = object : Parcelable.Creator<HistoryBean> {
            override fun createFromParcel(source: Parcel): HistoryBean = HistoryBean(source)
            override fun newArray(size: Int): Array<HistoryBean?> = arrayOfNulls(size)
        }
    }
}
