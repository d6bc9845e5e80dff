/*
 * Holds an upload token; getPath puts the domain directly before the key, adding no separator.
 */
package com.obvavex.base.model.entity

data class QiniuToken(val domain: String, val attachName: String, val token: String) : IEntity {

    fun getPath(key: String): String {
        return "$domain$key"
    }
}
