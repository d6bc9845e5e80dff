/*
 * Extends BaseResult with a nullable list body and two checks on whether it holds items.
 */
package com.obvavex.base.model.entity

class PageResult<T> : BaseResult() {
    var body: List<T>? = null

    /**
     * Unlike hasMore, this also requires isSuccess().
     */
    val notEmpty: Boolean get() = isSuccess() && body != null && body!!.isNotEmpty()

    /** 数据为空则认为已经没有更多数据 */
    val hasMore: Boolean get() = body != null && body!!.isNotEmpty()
}
