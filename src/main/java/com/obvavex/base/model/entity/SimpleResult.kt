/*
 * Adds a nullable body of any type to BaseResult.
 */
package com.obvavex.base.model.entity

class SimpleResult<T> : BaseResult() {
    var body: T? = null

    val notEmpty: Boolean
        get() {
            // An empty list or map counts as empty; any other non-null body counts as content.
            return isSuccess() && body != null && when (body) {
                is List<*> -> (body as List<*>).isNotEmpty()
                is Map<*, *> -> (body as Map<*, *>).isNotEmpty()
                else -> true
            }
        }
}
