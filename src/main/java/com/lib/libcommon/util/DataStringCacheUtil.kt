package com.lib.libcommon.util

import com.tencent.mmkv.MMKV

// 使用MMKV缓存单个字符串，读取不到时返回空字符串
class DataStringCacheUtil(private val key: String) {

    fun load(): String = kv.decodeString(key) ?: ""

    fun save(value: String) {
        kv.encode(key, value)
    }

    companion object {

        private val kv: MMKV by lazy { MMKV.defaultMMKV() }

    }

}
