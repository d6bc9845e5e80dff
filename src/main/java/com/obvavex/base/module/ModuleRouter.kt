/*
 * Registry of module services keyed by name and kept in insertion order, plus a reflective loader
 * for module entry classes. onInit and onLogChanged reach every registered service in that order.
 * parseWebScheme and handleGlobalAnimation stop at the first service that handles the request.
 */
package com.obvavex.base.module

import android.view.ViewGroup
import com.obvavex.base.components.AnimationParams
import com.obvavex.base.components.anim.BasePlayerView
import com.obvavex.base.module.service.BaseModuleService
import com.obvavex.base.util.CommUtil

/**
 * 模块路由：注册各模块并分发模块服务
 */
object ModuleRouter {

    private val services = linkedMapOf<String, BaseModuleService>()

    /**
     * 根据类名反射创建各模块的[IApplicationLike]并调用onCreate
     */
    fun registerComponent(vararg appLikeClassNames: String) {
        // Each class needs an accessible no-argument constructor; a missing class, failed cast or
        // error in onCreate is logged and the remaining names still load.
        appLikeClassNames.forEach { name ->
            runCatching {
                (Class.forName(name).getDeclaredConstructor().newInstance() as IApplicationLike).onCreate()
            }.onFailure {
                CommUtil.logE("ModuleRouter", "registerComponent $name error:${it.message}")
            }
        }
    }

    fun addService(name: String, service: BaseModuleService) {
        // Adding under an existing name replaces the old service but keeps its original position.
        services[name] = service
    }

    fun removeService(name: String) {
        services.remove(name)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getService(name: String): T? {
        // The cast is unchecked, so a wrong T fails only where the caller uses the value.
        return services[name] as T?
    }

    fun onInit() {
        // Iterates a copy, so a service may add or remove services from inside its callback.
        services.values.toList().forEach { it.onInit() }
    }

    fun onLogChanged(isLogin: Boolean) {
        services.values.toList().forEach { it.onLogChanged(isLogin) }
    }

    /**
     * 交给各模块处理网页scheme，有模块处理后即停止
     * @return 是否有模块处理
     */
    fun parseWebScheme(host: String, params: Map<String, String>): Boolean {
        return services.values.toList().any { it.parseWebScheme(host, params) }
    }

    /**
     * 交给各模块处理全局动画，返回第一个模块提供的播放控件
     */
    fun handleGlobalAnimation(parent: ViewGroup, params: AnimationParams): BasePlayerView? {
        return services.values.toList().firstNotNullOfOrNull { it.handleGlobalAnimation(parent, params) }
    }

}
