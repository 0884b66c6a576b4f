// Stand-in for MMKV (its libmmkv.so cannot load on the JVM): the same key-value calls, kept in Android SharedPreferences.
// A Parcelable is stored as its marshalled Parcel (Base64) and read back through the class's CREATOR, as MMKV does.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64

class MMKV private constructor() {

    private val prefs: SharedPreferences
        get() = context!!.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE)

    fun encode(key: String, value: String?): Boolean {
        prefs.edit().putString(key, value).apply()
        // Always true, unlike MMKV's write result.
        return true
    }

    fun encode(key: String, value: Parcelable?): Boolean {
        if (value == null) return encode(key, null as String?)
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, value.describeContents())
        val data = Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)
        parcel.recycle()
        return encode(key, data)
    }

    fun decodeString(key: String): String? = prefs.getString(key, null)

    fun <T : Parcelable> decodeParcelable(key: String, tClass: Class<T>, defaultValue: T? = null): T? {
        val bytes = Base64.decode(decodeString(key) ?: return defaultValue, Base64.NO_WRAP)
        val parcel = Parcel.obtain()
        parcel.unmarshall(bytes, 0, bytes.size)
        parcel.setDataPosition(0)
        @Suppress("UNCHECKED_CAST")
        val creator = tClass.getField("CREATOR").get(null) as Parcelable.Creator<T>
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    // the app's code also calls these names: put/save = encode, getString(key) = decodeString, remove(key)
    fun put(key: String, value: Parcelable?) = encode(key, value)

    fun save(key: String, value: Parcelable?) = encode(key, value)

    fun getString(key: String): String? = decodeString(key)

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    companion object {
        private var context: Context? = null
        private val default = MMKV()

        @JvmStatic
        fun initialize(context: Context) {
            this.context = context.applicationContext
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = default
    }
}
