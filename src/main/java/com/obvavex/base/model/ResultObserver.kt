/*
 * Turns a finished request into a success or failure callback by its result code. It also supplies
 * a converter that parses a raw Retrofit body into the observer's result type, wrapping payloads
 * without a code field as a "200" result.
 */
package com.obvavex.base.model

import com.obvavex.base.app.BaseActivity
import com.obvavex.base.model.entity.BaseResult
import com.obvavex.base.util.getInnerType
import com.obvavex.base.util.toAny

import java.io.IOException

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * 按返回码分发结果的网络请求观察者：code 为 "200" 时回调 onResponse，否则回调 onFail
 */
abstract class ResultObserver<T : BaseResult>(
        activity: BaseActivity? = null,
        autoRegister: Boolean = true
) : DataObserver<T>(activity, autoRegister) {

    override fun onSuccess(t: T) {
        removeDisposable()
        if (t.code == "200") {
            onResponse(t)
        } else {
            // The server's code is passed on unchanged, and msg becomes the Throwable's message.
            onFail(t.code, Throwable(t.msg))
        }
    }

    companion object {
        /**
         * 解析响应体；没有 code/body 或 code/msg 结构时按成功结果包装
         */
        @Throws(IOException::class)
        fun <K : BaseResult> convert(response: Response<ResponseBody>, observer: DataObserver<K>): K {
            // The target type comes from the observer's generic argument, so convert needs the
            // same observer that will receive the result.
            val type = observer.getInnerType()
            val value = response.body()?.string()
            return when {
                // A blank body falls back to the error body, then to "{}" if that is missing or
                // unparsable.
                value.isNullOrBlank() -> response.errorBody()?.string().toAny<K>(type) ?: "{}".toAny<K>(type)!!
                // These are plain substring checks, so any payload text containing both words
                // counts as an already-wrapped result.
                value.contains("code") && value.contains("body") -> value.toAny<K>(type) ?: "{}".toAny<K>(type)!!
                value.contains("code") && value.contains("msg") -> value.toAny<K>(type) ?: "{}".toAny<K>(type)!!
                else -> """{"code":"200","body":$value}""".toAny<K>(type) ?: "{}".toAny<K>(type)!!
            }
        }
    }

}
