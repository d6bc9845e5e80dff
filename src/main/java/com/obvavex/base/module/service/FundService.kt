/*
 * Declares the fund service contract, with a companion object that caches one implementation found
 * through ModuleRouter under "FundService".
 */
package com.obvavex.base.module.service

import com.obvavex.base.module.ModuleRouter

/**
 * 基金Service
 */
interface FundService: BaseModuleService {

    companion object {
        const val appLikeName = "com.obvavex.fund.module.FundAppLike"

        private var instance: FundService? = null

        /**
         * Passing null clears the cache, so the next getInstance call repeats the router lookup.
         */
        fun setInstance(instance: FundService?) {
            this.instance = instance
        }

        fun getInstance(): FundService? {
            if (instance == null) {
                instance = ModuleRouter.getService<FundService>("FundService")
            }
            return instance
        }
    }

}
