/*
 * JSON helpers built on one shared Gson instance, gDefault, which registers StringTypeAdapter for
 * String values, so every Gson conversion here depends on that adapter. Null or blank input
 * returns null before reaching Gson, but malformed non-blank JSON still throws from Gson.
 * toJSONObject is the exception: it uses org.json and catches all failures. The reified variants
 * recover the element type at runtime, so generic wrappers and lists deserialize their contents as
 * T rather than as untyped maps.
 */
package com.obvavex.base.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.obvavex.base.model.entity.PageResult
import com.obvavex.base.model.entity.SimpleResult

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import org.json.JSONException
import org.json.JSONObject

val gDefault: Gson = GsonBuilder()
        .registerTypeAdapter(String::class.java, StringTypeAdapter())
        .create()

/**
 * putOpt returns this, so calls can be chained; it throws JSONException for non-finite numbers
 * such as NaN.
 */
@Throws(JSONException::class)
fun JSONObject.set(key: String, value: Any): JSONObject {
    return this.putOpt(key, value)
}

fun String?.toJSONObject(): JSONObject? {
    if (this.isNullOrBlank()) {
        return null
    }
    // Keeps only the text from the first { to the last }, then unescapes \" and \\, so
    // prefix{\"a\":1}suffix becomes {"a":1}. Without a brace, indexOf gives -1, substring throws,
    // and runCatching turns that into null.
    return kotlin.runCatching { JSONObject(this.substring(this.indexOf("{"), this.lastIndexOf("}") + 1).replace("\\\"", "\"").replace("\\\\", "\\")) }.getOrNull()
}

/**
 * Copies by serializing to JSON and reading the result back as T, so only the fields Gson handles
 * carry over into the new object.
 */
inline fun <reified T> Any.copyEntity(): T? {
    val json = this.toJson()
    if (json.isBlank()) {
        return null
    }
    return gDefault.fromJson(json, T::class.java)
}

fun Any?.toJson(): String {
    return if (this == null) {
        ""
    } else gDefault.toJson(this)
}

inline fun <reified T : Any> String?.toEntity(): T? {
    return if (this.isNullOrBlank()) {
        return null
    } else gDefault.fromJson(this, T::class.java)
}

inline fun <reified T : Any> String?.toEntityList(): List<T>? {
    return if (this.isNullOrBlank()) {
        return null
    } else gDefault.fromJson(this, ParameterizedListTypeImpl(T::class.java))
}

/**
 * With no target type, Gson's default mapping produces nested maps and lists and reads every JSON
 * number as a Double.
 */
fun String?.toMap(): Map<*, *>? {
    return if (this.isNullOrBlank()) {
        return null
    } else gDefault.fromJson(this, Map::class.java)
}

fun String?.toMapAny(): Map<String, Any>? {
    return this.toAny<Map<String, Any>>(object : TypeToken<Map<String, Any>>() {}.type)
}

fun <T : Any> String?.toAny(type: Type?): T? {
    if (this.isNullOrBlank() || type == null) {
        return null
    }
    return gDefault.fromJson(this, type)
}

fun <T : Any> String?.toEntity(clazz: Class<T>): T? {
    return if (this.isNullOrBlank()) {
        return null
    } else gDefault.fromJson(this, clazz)
}

/**
 * TypeToken.getParameterized builds the SimpleResult<T> type, so the generic field deserializes as
 * T instead of as a map.
 */
inline fun <reified T : Any> String?.toSimpleResult(): SimpleResult<T>? {
    if (this.isNullOrBlank()) {
        return null
    }
    val type = TypeToken.getParameterized(SimpleResult::class.java, T::class.java).type
    return gDefault.fromJson(this, type)
}

inline fun <reified T : Any> String?.toPageResult(): PageResult<T>? {
    if (this.isNullOrBlank()) {
        return null
    }
    val type = TypeToken.getParameterized(PageResult::class.java, T::class.java).type
    return gDefault.fromJson(this, type)
}

/**
 * For a class implementing Callback<User> this returns User. Only the first generic interface is
 * checked, and the superclass is used only when the class has no interfaces. A type that is not
 * parameterized, or any exception, gives null.
 */
fun Any.getInnerType(): Type? {
    try {
        var type: Type?
        val types = this::class.java.genericInterfaces
        type = if (types.isEmpty()) {
            this::class.java.genericSuperclass
        } else types[0]
        return if (type == null) {
            null
        } else if (ParameterizedType::class.java.isAssignableFrom(type::class.java)) {
            (type as ParameterizedType).actualTypeArguments[0]
        } else null
    } catch (e: Exception) {
    }
    return null
}
