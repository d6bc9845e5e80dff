/*
 * Keeps one Retrofit ApiService and builds it again whenever the configured API host changes, for
 * example after UserConfig.switchServer.
 */
package com.obvavex.base.model

import com.obvavex.base.module.service.MonitorService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Retrofit管理，baseUrl为[Constants.apiHost]，切换环境后重新创建
 */
object RetrofitManager {

    private var baseUrl = ""
    private var service: ApiService? = null

    /**
     * Each read appends a trailing slash if missing, as Retrofit requires of base URLs, and reuses
     * the cached service unless the host differs from the one it was built with.
     */
    val defaultService: ApiService
        get() {
            val host = Constants.apiHost.let { if (it.endsWith("/")) it else "$it/" }
            var current = service
            if (current == null || host != baseUrl) {
                val builder = OkHttpClient.Builder()
                // When getInstance returns null, the client is built without that extra
                // interceptor.
                MonitorService.getInstance()?.addNetworkInterceptor(builder)
                current = Retrofit.Builder()
                    .baseUrl(host)
                    .client(builder.build())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService::class.java)
                service = current
                baseUrl = host
            }
            return current!!
        }

}
