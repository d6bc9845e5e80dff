/*
 * Declares callbacks a module service receives; implementers must supply onInit and onLogChanged,
 * while the rest default to doing nothing, returning false or null.
 */
package com.obvavex.base.module.service

import android.view.ViewGroup
import com.obvavex.base.components.AnimationParams
import com.obvavex.base.components.anim.BasePlayerView

/**
 * 基础模块服务
 */
interface BaseModuleService {

    fun onInit()

    fun onLoad() {}

    fun onLogChanged(isLogin: Boolean)

    fun onHomeChanged(isEnter: Boolean) {}

    fun handleGlobalMessage(type: Int, params: Map<String, Any>): Boolean { return false }

    fun parseWebScheme(host: String, params: Map<String, String>): Boolean { return false }

    /**
     * Returns no player view unless an implementation overrides it.
     */
    fun handleGlobalAnimation(parent: ViewGroup, params: AnimationParams): BasePlayerView? { return null }

}
