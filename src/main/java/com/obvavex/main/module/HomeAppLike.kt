/*
 * Builds a HomeServiceImpl, calls its onLoad, then registers it with ModuleRouter under
 * HomeService's simple class name; onStop removes that same key again.
 */
package com.obvavex.main.module

import com.obvavex.base.module.IApplicationLike
import com.obvavex.base.module.ModuleRouter
import com.obvavex.base.module.service.HomeService

/**
 * 首页
 */
class HomeAppLike : IApplicationLike {

    override fun onCreate() {
        val service = HomeServiceImpl()
        service.onLoad()
        ModuleRouter.addService(HomeService::class.java.simpleName, service)
    }

    override fun onStop() {
        ModuleRouter.removeService(HomeService::class.java.simpleName)
    }

}
