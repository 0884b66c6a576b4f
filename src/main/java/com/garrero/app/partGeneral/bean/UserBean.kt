/*
 * Logged-in user bean holding the token du_ and nested user info, parcelled as the token first and
 * then the info.
 */
package com.garrero.app.partGeneral.bean

import android.os.Parcel
import android.os.Parcelable
import com.lib.libcommon.bean.BaseBean

// 登录用户: du_ 为token
data class UserBean(
    var du_: String? = null,
    var userInfoBO: UserInfoBean? = null
) : BaseBean(), Parcelable {
    /**
     * Null when userInfoBO is null.
     */
    val userId get() = userInfoBO?.userId

    /**
     * UserInfoBean's class loader lets readParcelable find that class; the read order matches
     * writeToParcel.
     */
    constructor(source: Parcel) : this(source.readString(), source.readParcelable(UserInfoBean::class.java.classLoader))

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(du_)
        dest.writeParcelable(userInfoBO, 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserBean> = object : Parcelable.Creator<UserBean> {
            override fun createFromParcel(source: Parcel) = UserBean(source)
            override fun newArray(size: Int): Array<UserBean?> = arrayOfNulls(size)
        }
    }
}
