/*
 * Stores one value as Gson JSON under a key in the default MMKV instance, and parses it back using
 * the given Type.
 */
package com.lib.libcommon.util

import com.google.gson.Gson
import com.tencent.mmkv.MMKV

import java.io.Serializable
import java.lang.reflect.Type

@Deprecated("这个类效率过低，请使用 DataCacheUtil 类")
class DataBeanCacheUtil<T : Serializable>(private val key: String, private val type: Type) {

    /**
     * Returns null when nothing is stored under the key.
     */
    fun load(): T? = kv.decodeString(key)?.let { gson.fromJson<T>(it, type) }

    fun save(value: T) {
        kv.encode(key, gson.toJson(value))
    }

    companion object {
        private val gson = Gson()

        private val kv: MMKV by lazy { MMKV.defaultMMKV() }
    }

}
