/*
 * Registers a freshly loaded FundServiceImpl with ModuleRouter when the module is created, and
 * removes it when the module stops.
 */
package com.obvavex.fund.module

import com.obvavex.base.module.IApplicationLike
import com.obvavex.base.module.ModuleRouter
import com.obvavex.base.module.service.FundService

/**
 * 资金组件模块。
 */
open class FundAppLike : IApplicationLike {
    override fun onCreate() {
        val fundService = FundServiceImpl()
        fundService.onLoad()
        // Keyed by FundService's simple name, which onStop uses to remove it.
        ModuleRouter.addService(FundService::class.java.simpleName, fundService)
    }

    override fun onStop() {
        ModuleRouter.removeService(FundService::class.java.simpleName)
    }
}
