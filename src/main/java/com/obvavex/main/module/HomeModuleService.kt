/*
 * Home module lifecycle callbacks held in one shared object; logging out resets
 * MainConstants.isSkipRed.
 */
package com.obvavex.main.module

import com.obvavex.base.module.service.BaseModuleService
import com.obvavex.main.model.entity.MainConstants

/**
 * 首页
 */
object HomeModuleService : BaseModuleService {

    override fun onLogChanged(isLogin: Boolean) {
        // Only logout clears the flag; logging in leaves it unchanged.
        if (!isLogin) {
            MainConstants.isSkipRed = false
        }
    }

    override fun onInit() {}

}
