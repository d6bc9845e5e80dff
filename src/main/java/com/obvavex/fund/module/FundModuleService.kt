/*
 * Fund module lifecycle hooks, where init, login and home changes do nothing.
 */
package com.obvavex.fund.module

import com.obvavex.base.module.service.BaseModuleService

object FundModuleService : BaseModuleService {

    override fun onInit() {}

    override fun onLogChanged(isLogin: Boolean) {}

    override fun onHomeChanged(isEnter: Boolean) {}

    /**
     * Claims only the gopayview and buygoods hosts; params are ignored.
     */
    override fun parseWebScheme(host: String, params: Map<String, String>)
            = host == "gopayview" || host == "buygoods"
}
