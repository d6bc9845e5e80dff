/*
 * Implements UserService by forwarding each call unchanged to the UserModuleService singleton and
 * returning its result, so every instance shares one handler.
 */
package com.obvavex.user.module

import android.view.ViewGroup
import com.obvavex.base.components.AnimationParams
import com.obvavex.base.components.anim.BasePlayerView
import com.obvavex.base.module.service.UserService

class UserServiceImpl : UserService{
    /**
     * UserAppLike calls this before registering the instance with ModuleRouter; it ends in the
     * BaseModuleService onLoad default.
     */
    override fun onLoad() {
        UserModuleService.onLoad()
    }

    override fun onInit() {
        UserModuleService.onInit()
    }

    override fun onLogChanged(isLogin: Boolean) {
        UserModuleService.onLogChanged(isLogin)
    }

    override fun onHomeChanged(isEnter: Boolean) {
        UserModuleService.onHomeChanged(isEnter)
    }

    override fun parseWebScheme(host: String, params: Map<String, String>): Boolean {
        return UserModuleService.parseWebScheme(host, params)
    }

    override fun handleGlobalMessage(type: Int, params: Map<String, Any>): Boolean {
        return UserModuleService.handleGlobalMessage(type, params)
    }

    override fun handleGlobalAnimation(group: ViewGroup, params: AnimationParams): BasePlayerView? {
        return UserModuleService.handleGlobalAnimation(group, params)
    }
}
