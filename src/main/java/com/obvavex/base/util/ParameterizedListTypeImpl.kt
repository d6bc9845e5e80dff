/*
 * Builds a runtime ParameterizedType meaning a List of the given element class, with no owner
 * type.
 */
package com.obvavex.base.util

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ParameterizedListTypeImpl(private val clazz: Class<*>) : ParameterizedType {
    override fun getActualTypeArguments(): Array<Type> {
        return arrayOf(clazz)
    }

    override fun getOwnerType(): Type? {
        return null
    }

    override fun getRawType(): Type {
        // Kotlin maps MutableList to java.util.List here.
        return MutableList::class.java
    }
}
