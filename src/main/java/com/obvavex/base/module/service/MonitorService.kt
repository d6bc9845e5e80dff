/*
 * Declares the monitor service contract: one method takes an OkHttpClient.Builder so that a
 * network interceptor can be added before the client is built, and another opens a page from a
 * Context. The implementation is cached after its first ModuleRouter lookup.
 */
package com.obvavex.base.module.service

import android.content.Context
import com.obvavex.base.module.ModuleRouter
import okhttp3.OkHttpClient

/**
 * 检测服务
 */
interface MonitorService: BaseModuleService {

    companion object {
        const val appLikeName = "com.obvavex.monitor.module.MonitorAppLike"

        private var instance: MonitorService? = null

        fun setInstance(instance: MonitorService?) {
            this.instance = instance
        }

        /**
         * The router is asked only while the cache is null.
         */
        fun getInstance(): MonitorService? {
            if (instance == null) {
                instance = ModuleRouter.getService<MonitorService>("MonitorService")
            }
            return instance
        }
    }

    /**
     * 添加Network拦截器
     */
    fun addNetworkInterceptor(builder: OkHttpClient.Builder)

    /**
     * 打开监察页面
     */
    fun openMonitorPage(context: Context)

}
