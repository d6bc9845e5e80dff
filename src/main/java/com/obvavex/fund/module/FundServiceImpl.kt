/*
 * Implements FundService by forwarding every call unchanged to the FundModuleService singleton, so
 * behaviour lives there and this class holds no state.
 */
package com.obvavex.fund.module

import android.view.ViewGroup
import com.obvavex.base.components.AnimationParams
import com.obvavex.base.components.anim.BasePlayerView
import com.obvavex.base.module.service.FundService

/**
 * 资金服务实现。
 */
class FundServiceImpl : FundService {
    /**
     * onLoad comes from BaseModuleService, since FundModuleService does not override it.
     */
    override fun onLoad() {
        FundModuleService.onLoad()
    }

    override fun onInit() {
        FundModuleService.onInit()
    }

    override fun onLogChanged(isLogin: Boolean) {
        FundModuleService.onLogChanged(isLogin)
    }

    override fun onHomeChanged(isEnter: Boolean) {
        FundModuleService.onHomeChanged(isEnter)
    }

    override fun parseWebScheme(host: String, params: Map<String, String>) =
        FundModuleService.parseWebScheme(host, params)

    /**
     * Message and animation handling also use BaseModuleService's implementations; the animation
     * call may return null.
     */
    override fun handleGlobalMessage(what: Int, data: Map<String, Any>) =
        FundModuleService.handleGlobalMessage(what, data)

    override fun handleGlobalAnimation(parent: ViewGroup, params: AnimationParams): BasePlayerView? =
        FundModuleService.handleGlobalAnimation(parent, params)

}
