/*
 * Keeps one Parcelable under a key in the default MMKV store, with an in-memory copy in cached
 * that load fills on demand and save writes back.
 */
package com.lib.libcommon.util

import android.os.Parcelable

import com.tencent.mmkv.MMKV

// 使用MMKV缓存单个Parcelable数据
class DataCacheUtil<T: Parcelable>(val key: String, private val valueClass: Class<T>) {

    var cached: T? = null

    fun save() {
        kv.encode(key, cached)
    }

    fun load(): T? {
        // Storage is read only while cached is null, so a missing key is looked up again on every
        // call.
        if(cached == null) {
            cached = kv.decodeParcelable(key, valueClass)
        }
        return cached
    }

    fun get() = load()
    fun getUser() = load()
    fun currentUser() = load()
    @get:JvmName("user") val user get() = load()
    val userBean get() = load()

    fun save(value: T?) {
        cached = value
        save()
    }

    // 修改 cached 后写回
    fun clear() = save()
    fun clearUser() = save()

    companion object {

        @get:JvmName("kv") val kv: MMKV by lazy { MMKV.defaultMMKV() }
        fun getKv() = kv

    }

}
