/*
 * Gson adapter that writes null as "" and reads JSON null, or a value that cannot be read as a
 * string, as "".
 */
package com.obvavex.base.util

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class StringTypeAdapter : TypeAdapter<String?>() {
    override fun write(writer: JsonWriter, value: String?) {
        var value = value
        try {
            if (value == null) {
                value = ""
            }
            // Any write error is printed and swallowed.
            writer.value(value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun read(reader: JsonReader): String {
        try {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull() //null值读为空字符串
                return ""
            }
            // Numbers come back as their text; booleans, objects and arrays throw and reach the
            // catch.
            return reader.nextString()
        } catch (e: Exception) {
            e.printStackTrace()
            reader.skipValue() //非字符串的值跳过，读为空字符串
        }
        return ""
    }
}
