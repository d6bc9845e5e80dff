/*
 * Singleton for the account module that passes login-state changes on to AppProxy;
 * AccountServiceImpl sends its calls here.
 */
package com.obvavex.account.module

import com.obvavex.base.app.AppProxy
import com.obvavex.base.module.service.BaseModuleService

object AccModuleService : BaseModuleService {

    override fun onInit() {
    }

    override fun onLogChanged(isLogin: Boolean) {
        AppProxy.onLoginChange(isLogin)
    }

    fun logout(isKick: Boolean = false){
    }

}
