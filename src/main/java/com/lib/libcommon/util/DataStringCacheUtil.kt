/*
 * Reads and writes one string under a key in the shared default MMKV store; get, set and put just
 * forward to load and save.
 */
package com.lib.libcommon.util

import com.tencent.mmkv.MMKV

// 使用MMKV缓存单个字符串，读取不到时返回空字符串
class DataStringCacheUtil(val key: String) {

    fun load(): String = kv.decodeString(key) ?: ""

    fun save(value: String) {
        kv.encode(key, value)
    }

    fun get() = load()
    fun set(value: String) = save(value)
    fun put(value: String) = save(value)

    companion object {

        @get:JvmName("kv") private val kv: MMKV by lazy { MMKV.defaultMMKV() }
        fun getKv() = kv

    }

}
