/*
 * Gson adapter for nullable doubles that writes null or the number, and reads numbers or numeric
 * strings.
 */
package app.network.adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * 浮点型: 数字或数字字符串, 无法解析时为 null
 */
open class DoubleTypeAdapter : TypeAdapter<Double?>() {
    override fun write(writer: JsonWriter, value: Double?) {
        if (value == null)
            writer.nullValue()
        else
            writer.value(value)
    }

    override fun read(reader: JsonReader): Double? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        return reader.nextString().toDoubleOrNull()
    }
}
