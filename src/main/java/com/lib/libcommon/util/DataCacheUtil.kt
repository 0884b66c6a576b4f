package com.lib.libcommon.util

import android.os.Parcelable

import com.tencent.mmkv.MMKV

// 使用MMKV缓存单个Parcelable数据
class DataCacheUtil<T: Parcelable>(private val key: String, private val valueClass: Class<T>) {

    private var cached: T? = null

    fun save() {
        kv.encode(key, cached)
    }

    fun load(): T? {
        if(cached == null) {
            cached = kv.decodeParcelable(key, valueClass)
        }
        return cached
    }

    companion object {

        private val kv: MMKV by lazy { MMKV.defaultMMKV() }

    }

}
