/*
 * Base response holder; it succeeds only when code is exactly the string "200".
 */
package com.obvavex.base.model.entity

open class BaseResult : IEntity {
    var code: String = ""
    val msg: String = ""
    fun isSuccess(): Boolean {
        return "200" == code
    }
}
