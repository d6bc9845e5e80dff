/*
 * Adapts AccModuleService to the AccountService interface by passing each call on unchanged, so
 * every instance shares the singleton's state.
 */
package com.obvavex.account.module

import android.view.ViewGroup
import com.obvavex.base.components.AnimationParams
import com.obvavex.base.components.anim.BasePlayerView
import com.obvavex.base.module.service.AccountService

class AccountServiceImpl
    : AccountService {
    override fun onLoad() = AccModuleService.onLoad()
    override fun onInit() = AccModuleService.onInit()
    override fun onLogChanged(isLogin: Boolean) = AccModuleService.onLogChanged(isLogin)
    override fun onHomeChanged(isEnter: Boolean) = AccModuleService.onHomeChanged(isEnter)
    override fun parseWebScheme(action: String, data: Map<String, String>): Boolean  = AccModuleService.parseWebScheme(action, data)
    override fun handleGlobalMessage(cmd: Int, msg: Map<String, Any>): Boolean  = AccModuleService.handleGlobalMessage(cmd, msg)
    // The result of AccModuleService is returned as is, so a null player view reaches the caller.
    override fun handleGlobalAnimation(flRoot: ViewGroup, params: AnimationParams): BasePlayerView?  = AccModuleService.handleGlobalAnimation(flRoot, params)
    // isKick has no default at this level, so interface callers must pass it; the false default
    // only applies when AccModuleService.logout is called directly.
    override fun logout(isKick: Boolean) = AccModuleService.logout(isKick)
}
