/*
 * Holds three balance strings that Gson maps from the JSON keys "0", "1" and "2". It writes them
 * to a Parcel in android, ios, point order, and CREATOR reads them back in that same order.
 */
package com.garrero.app.partGeneral.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class WalletBalance(
    @SerializedName("0")
    var android: String? = null,

    @SerializedName("1")
    var ios: String? = null,

    @SerializedName("2")
    var point: String? = null
) :Parcelable{

    /**
     * The order here must match createFromParcel; reordering either side swaps the values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(android)
        parcel.writeString(ios)
        parcel.writeString(point)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WalletBalance> = object : Parcelable.Creator<WalletBalance> {
            override fun createFromParcel(parcel: Parcel): WalletBalance {
                // The arguments are positional and map to android, ios and point, matching the
                // write order.
                return WalletBalance(parcel.readString(), parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<WalletBalance?> {
                return arrayOfNulls(size)
            }
        }
    }
}
