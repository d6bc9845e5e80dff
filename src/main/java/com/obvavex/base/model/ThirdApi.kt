/*
 * Posts device identifiers as JSON to the platform report endpoint, checks the result code, and
 * emits the result's body field to the observer on the main thread.
 */
package com.obvavex.base.model

import com.obvavex.base.library.rxjava.SingleSchedulerTransformer
import com.obvavex.base.model.entity.SimpleResult
import com.obvavex.base.util.toEntity
import com.obvavex.base.util.toJson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 第三方平台上报接口
 */
object ThirdApi : BaseApi() {

    /**
     * 小米渠道上报
     * @param cmdType 1激活，2注册，3留存
     * @param observer 回调上报结果（body）
     */
    fun reportMiInfo(cmdType: Int, observer: DataObserver<Any>) {
        // The oaid field is filled from the device UUID.
        val params = mapOf(
            "cmdType" to cmdType,
            "imei" to PublicInfo.imei,
            "oaid" to PublicInfo.deviceUUID
        )
        val body = params.toJson().toRequestBody("application/json".toMediaTypeOrNull())
        RetrofitManager.defaultService.postWithBody("/api/third/mi/report", body)
            .map<Any> { response ->
                val result = response.body()?.string().toEntity(SimpleResult::class.java)
                if (result?.isSuccess() != true) throw Throwable(result?.msg ?: "服务器错误")
                // A missing body emits 0 instead, because an RxJava 2 stream cannot carry null.
                result.body ?: 0
            }
            .compose(SingleSchedulerTransformer())
            .subscribe(observer)
    }

}
