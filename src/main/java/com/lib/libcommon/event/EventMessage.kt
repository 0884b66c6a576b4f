/*
 * Message carried on the default EventBus: code and type hold the same event number, and data the
 * payload. The companion's post, send and sendMessage all go through post, and parse, parseParams,
 * parseMap and unpack all go through toMap, which passes a Map payload through as a string map and
 * turns anything else, null included, into an empty map.
 */
package com.lib.libcommon.event

import org.greenrobot.eventbus.EventBus

/**
 * EventBus 消息: code(type) 为消息类型, data 为附带数据
 */
class EventMessage(eventWhat: Int, obj: Any? = null) {
    val code: Int = eventWhat
    val type: Int = eventWhat
    val data: Any? = obj

    companion object {
        val bus: EventBus
            get() = EventBus.getDefault()

        fun post(message: EventMessage) = bus.post(message)

        fun send(msg: EventMessage) = post(msg)

        fun sendMessage(msg: EventMessage) = post(msg)

        // data 为 mapOf(...) 时取出其键值; 值按原样保留 (读取方按需转换)
        @Suppress("UNCHECKED_CAST")
        fun toMap(data: Any?): Map<String, String?> = data as? Map<String, String?> ?: emptyMap()

        fun parse(data: Any?) = toMap(data)

        fun parseParams(data: Any?) = toMap(data)

        fun parseMap(data: Any?) = toMap(data)

        fun unpack(data: Any?) = toMap(data)
    }
}
