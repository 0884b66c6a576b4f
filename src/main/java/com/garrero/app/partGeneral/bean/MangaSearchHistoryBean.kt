/*
 * Parcels a list of MangaSearchHistoryListBean search-history entries, delegating each entry to
 * that type's CREATOR.
 */
package com.garrero.app.partGeneral.bean

import android.os.Parcel
import android.os.Parcelable
import com.lib.libcommon.bean.BaseBean

/**
 * Starts as an empty list rather than null, but a list set to null before writing is read back as
 * null.
 */
data class MangaSearchHistoryBean(
    var list: ArrayList<MangaSearchHistoryListBean>? = ArrayList()
) : BaseBean(), Parcelable {
    constructor(source: Parcel) : this(
        source.createTypedArrayList(MangaSearchHistoryListBean.CREATOR)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeTypedList(list)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MangaSearchHistoryBean> = object : Parcelable.Creator<MangaSearchHistoryBean> {
            override fun createFromParcel(source: Parcel): MangaSearchHistoryBean = MangaSearchHistoryBean(source)
            override fun newArray(size: Int): Array<MangaSearchHistoryBean?> = arrayOfNulls(size)
        }
    }
}
