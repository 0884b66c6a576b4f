/*
 * Holds one reading-history entry and parcels nine of its fields in a fixed order, which the
 * Parcel constructor must read back in exactly the same order.
 */
package com.garrero.app.partGeneral.bean

import android.os.Parcel
import android.os.Parcelable
import com.lib.libcommon.bean.BaseBean

data class HistoryListBean(
    var id: Int = 0,
    var readTime: Long = System.currentTimeMillis(),
    var cover: String? = null,
    var title: String? = null,
    var viewPostId: Int = 0,
    var viewPostNum: String? = null,
    var chapterNew: String? = null,
    var removed: Int = 0,
    var viewMethod: Int = 0,

    var isChecked: Boolean = false,

    var titleType: Int = 0,
) : BaseBean(), Parcelable {
    // isChecked and titleType are not parcelled; they take their defaults
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readLong(),
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readInt()
    )

    /**
     * The order here must match the Parcel constructor: reordering a write without reordering the
     * read misaligns every later field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeLong(readTime)
        writeString(cover)
        writeString(title)
        writeInt(viewPostId)
        writeString(viewPostNum)
        writeString(chapterNew)
        writeInt(removed)
        writeInt(viewMethod)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HistoryListBean> = object : Parcelable.Creator<HistoryListBean> {
            override fun createFromParcel(source: Parcel): HistoryListBean = HistoryListBean(source)
            override fun newArray(size: Int): Array<HistoryListBean?> = arrayOfNulls(size)
        }
    }
}
