/*
 * Holds a user's profile, wallet balance and free-trial state, and passes them between Android
 * components as a Parcelable. The Parcel constructor reads fields in the same order that
 * writeToParcel writes them. The wallet setters replace the nested WalletBalance with a new one
 * instead of changing it.
 */
package com.garrero.app.partGeneral.bean

import android.os.Parcel
import android.os.Parcelable
import com.lib.libcommon.bean.BaseBean

data class UserInfoBean (
    var id: String? = null,
    var accountId: String? = null,
    var avatarUrl: String? = null,
    var mobile: String? = null,
    var nickName: String? = null,
    var status: String? = null,
    var isActivity: String? = null, // 1表示是分享人
    var balance: WalletBalance? = null,
    var freeBeginTimeMills: Long? = null,
    var isSevenFree: Int? = null // 1表示已经领取七天免费.
) : BaseBean(), Parcelable{
    val wallet get() = this.balance
    /**
     * Parses id as an Int. "42" gives 42; null or non-numeric text such as "abc" gives null.
     */
    val userId get() = id?.toIntOrNull()
    /**
     * Reads fields positionally; a mismatch with writeToParcel's order shifts every later field.
     * readValue lets the two nullable numbers come back as null.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readParcelable(WalletBalance::class.java.classLoader),
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readValue(Int::class.java.classLoader) as Int?
    )

    fun setWalletBalance(android: String) {
        // Keeps the current ios and point values. If balance was null, they become null.
        this.balance = WalletBalance(android, this.balance?.ios, this.balance?.point)
    }

    fun setWalletPoint(point: String) {
        this.balance = WalletBalance(this.balance?.android, this.balance?.ios, point)
    }

    fun isSharer(): Boolean {
        // Only the exact string "1" counts, so null or "01" gives false.
        return this.isActivity == "1"
    }

    fun setWallet(value: WalletBalance?) {
        this.balance = value
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(id)
            writeString(accountId)
            writeString(avatarUrl)
            writeString(mobile)
            writeString(nickName)
            writeString(status)
            writeString(isActivity)
            // A null balance is written as a marker that readParcelable turns back into null.
            writeParcelable(balance, 0)
            writeValue(freeBeginTimeMills)
            writeValue(isSevenFree)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val FREE_TRIAL_RECEIVED = 1
        /**
         * A null bean or a null isSevenFree gives false; only the value 1 gives true.
         */
        fun isFreeTrialReceived(bean: UserInfoBean?): Boolean {
            if (bean == null) return false
            return bean.isSevenFree?.equals(FREE_TRIAL_RECEIVED) ?: false
        }

        @JvmField
        val CREATOR: Parcelable.Creator<UserInfoBean> = object : Parcelable.Creator<UserInfoBean> {
            override fun createFromParcel(source: Parcel): UserInfoBean = UserInfoBean(source)
            override fun newArray(size: Int): Array<UserInfoBean?> = arrayOfNulls(size)
        }
    }
}
