/*
 * Update-info bean that can travel in a Parcel; writeToParcel and the Parcel constructor use the
 * same field order.
 */
package com.garrero.app.partGeneral.bean

import android.os.Parcel
import android.os.Parcelable
import com.lib.libcommon.bean.BaseBean

// 版本更新信息
data class UpdateBean(
    var isNeedUpdate: Boolean = false,
    var isForceUpdate: Boolean = false,
    var versionCode: String? = null,
    var versionContext: String? = null,
    var versionUrl: String? = null
) : BaseBean(), Parcelable {
    /**
     * Reads follow writeToParcel's order: two ints turned into booleans, where 1 is true and
     * anything else false, then versionCode, versionContext and versionUrl. Adding a field means
     * changing both places.
     */
    constructor(source: Parcel) : this(source.readInt() == 1, source.readInt() == 1, source.readString(), source.readString(), source.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (isNeedUpdate) 1 else 0)
        dest.writeInt(if (isForceUpdate) 1 else 0)
        dest.writeString(versionCode)
        dest.writeString(versionContext)
        dest.writeString(versionUrl)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UpdateBean> = object : Parcelable.Creator<UpdateBean> {
            override fun createFromParcel(source: Parcel) = UpdateBean(source)
            override fun newArray(size: Int): Array<UpdateBean?> = arrayOfNulls(size)
        }
    }
}
