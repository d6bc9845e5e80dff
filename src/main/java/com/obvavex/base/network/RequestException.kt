package com.obvavex.base.network

import com.obvavex.base.model.entity.BaseResult
import java.io.IOException

/**
 * 请求异常
 * @param code 错误码
 */
class RequestException(val code: String, message: String?, cause: Throwable? = null) : Exception(message, cause) {

    /**
     * 由返回码不为成功的请求结果创建
     */
    constructor(response: BaseResponse<*>) : this(
        (response.data as? BaseResult)?.code ?: "",
        (response.data as? BaseResult)?.msg
    )
}

/**
 * 将请求过程中的异常转为[RequestException]
 */
fun Throwable.handleException(): RequestException = when (this) {
    is RequestException -> this
    is IOException -> RequestException("-1", "网络连接失败，请检查网络", this)
    else -> RequestException("500", message ?: "服务器错误", this)
}
