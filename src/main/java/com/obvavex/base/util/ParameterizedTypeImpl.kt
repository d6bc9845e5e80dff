/*
 * Builds a runtime ParameterizedType whose raw type and single type argument are both the given
 * class, so it reads as clazz<clazz>.
 */
package com.obvavex.base.util

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ParameterizedTypeImpl(private val clazz: Class<*>) : ParameterizedType {
    override fun getRawType(): Type {
        return clazz
    }

    override fun getActualTypeArguments(): Array<Type> {
        return arrayOf(clazz)
    }

    override fun getOwnerType(): Type? {
        return null
    }

}
