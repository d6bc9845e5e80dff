/*
 * A single shared object holds the user module's handlers. Most callbacks defer to the
 * BaseModuleService defaults, while web scheme parsing claims one host.
 */
package com.obvavex.user.module

import android.view.ViewGroup
import com.obvavex.base.components.AnimationParams
import com.obvavex.base.components.anim.BasePlayerView
import com.obvavex.base.library.Contexts
import com.obvavex.base.module.service.BaseModuleService

object UserModuleService:BaseModuleService{

    override fun handleGlobalAnimation(group: ViewGroup, params: AnimationParams): BasePlayerView? {
        return super.handleGlobalAnimation(group, params)
    }

    override fun handleGlobalMessage(type: Int, params: Map<String, Any>): Boolean {
        return  super.handleGlobalMessage(type, params)
    }

    override fun onInit() {

    }

    override fun onLoad() {
        super.onLoad()
    }

    override fun onHomeChanged(isEnter: Boolean) {
        super.onHomeChanged(isEnter)
    }

    override fun onLogChanged(isLogin: Boolean) {

    }

    override fun parseWebScheme(host: String, params: Map<String, String>): Boolean {
        // Only the host oneUserDetail yields true, whether or not a running activity exists; every
        // other host returns false.
        when (host) {
            "oneUserDetail" -> {
                // Reads the current activity and requires it to be non-null and running.
                val curActivity= Contexts.currentActivity
                if (curActivity != null&& curActivity.isRunning) {
                    params.isEmpty()
                }
            }
            else -> {
                return false
            }
        }
        return true
    }

}
