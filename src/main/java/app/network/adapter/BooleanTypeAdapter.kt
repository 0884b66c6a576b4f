/*
 * Gson adapter for nullable booleans: write emits null or the boolean, and read accepts JSON null,
 * JSON booleans or string-readable tokens.
 */
package app.network.adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * 布尔型: true/false, "true"/"false" 或 1/0
 */
open class BooleanTypeAdapter : TypeAdapter<Boolean?>() {
    override fun write(writer: JsonWriter, value: Boolean?) {
        if (value == null)
            writer.nullValue()
        else
            writer.value(value)
    }

    /**
     * Any other token is read as a string: "1" and "true" in any case give true, and everything
     * else, such as "0" or "yes", gives false.
     */
    override fun read(reader: JsonReader): Boolean? = when (reader.peek()) {
        JsonToken.NULL -> {
            reader.nextNull()
            null
        }
        JsonToken.BOOLEAN -> reader.nextBoolean()
        else -> reader.nextString().let { it == "1" || it.equals("true", true) }
    }
}
