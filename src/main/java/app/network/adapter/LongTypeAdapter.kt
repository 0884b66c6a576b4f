/*
 * Gson adapter for nullable Long that writes null as JSON null and reads JSON numbers or numeric
 * strings into a Long, giving null for JSON null or for text that does not parse.
 */
package app.network.adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * 长整型
 */
open class LongTypeAdapter : TypeAdapter<Long?>() {
    override fun write(writer: JsonWriter, value: Long?) {
        if (value == null)
            writer.nullValue()
        else
            writer.value(value)
    }

    override fun read(reader: JsonReader): Long? {
        var result: Long? = null
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
        } else {
            val stringValue = reader.nextString()
            try {
                // Parsing is strict, so "12" gives 12 while "1.5" or "" leaves the result null
                // instead of raising an error.
                result = stringValue.toLong()
            } catch (ignored: NumberFormatException) {
            }

        }
        return result
    }
}
