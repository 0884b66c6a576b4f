/*
 * Holds one search-history entry, a text plus a timestamp that defaults to creation time, and
 * flattens it to and from an Android Parcel. writeToParcel writes text then time, and the Parcel
 * constructor reads them in that same order, so both sides must change together.
 */
package com.garrero.app.partGeneral.bean

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.lib.libcommon.bean.BaseBean

/**
 * Manga - 搜索历史
 */

@SuppressLint("ParcelCreator")
data class MangaSearchHistoryListBean(

    var text : String = "",

    var time : Long = System.currentTimeMillis()

) : BaseBean(), Parcelable {


    /**
     * A null string read from the parcel becomes an empty text, keeping the property non-null.
     */
    constructor(source: Parcel) : this(
        source.readString()?:"",
        source.readLong()
    )

    override fun describeContents() = 0

    override fun toString(): String {
        return "MangaSearchHistoryListBean(text=$text, time=$time)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(text)
        writeLong(time)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks when it
         * unparcels this class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MangaSearchHistoryListBean> = object : Parcelable.Creator<MangaSearchHistoryListBean> {
            override fun createFromParcel(source: Parcel): MangaSearchHistoryListBean = MangaSearchHistoryListBean(source)
            override fun newArray(size: Int): Array<MangaSearchHistoryListBean?> = arrayOfNulls(size)
        }
    }
}
