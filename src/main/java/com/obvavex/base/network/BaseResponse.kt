/*
 * Request states as subclasses: start, success, empty and failure. Only success carries data, and
 * only failure carries a RequestException. isSuccess and isNotEmpty judge from the data's runtime
 * type.
 */
package com.obvavex.base.network

import com.obvavex.base.model.entity.BaseResult
import com.obvavex.base.model.entity.PageResult
import com.obvavex.base.model.entity.SimpleResult

/**
 * 请求结果包装
 */
open class BaseResponse<T>(val data: T? = null) {

    /**
     * 结果为[BaseResult]时按返回码判断，其他结果视为成功
     */
    fun isSuccess(): Boolean = (data as? BaseResult)?.isSuccess() ?: true

    /**
     * 是否有数据
     */
    fun isNotEmpty(): Boolean = when (data) {
        // The result wrapper types are checked before plain collections and maps, and any other
        // non-null value counts as data.
        null -> false
        is SimpleResult<*> -> data.notEmpty
        is PageResult<*> -> data.notEmpty
        is Collection<*> -> data.isNotEmpty()
        is Map<*, *> -> data.isNotEmpty()
        else -> true
    }
}

/**
 * 开始请求
 */
class StartResponse<T> : BaseResponse<T>()

/**
 * 请求成功
 */
class SuccessResponse<T>(data: T?) : BaseResponse<T>(data)

/**
 * 请求成功但没有数据
 */
class EmptyResponse<T> : BaseResponse<T>()

/**
 * 请求失败
 */
class FailureResponse<T>(val exception: RequestException) : BaseResponse<T>()
