/*
 * Declares the home service contract for opening web pages, with an implementation fetched lazily
 * from ModuleRouter under "HomeService" and then cached.
 */
package com.obvavex.base.module.service

import android.content.Context
import com.obvavex.base.module.ModuleRouter

/**
 * 主页Service
 */
interface HomeService: BaseModuleService {

    companion object {
        const val appLikeName = "com.obvavex.main.module.HomeAppLike"

        private var instance: HomeService? = null

        fun setInstance(instance: HomeService?) {
            this.instance = instance
        }

        /**
         * Returns null while no implementation is cached and the router lookup yields none.
         */
        fun getInstance(): HomeService? {
            if (instance == null) {
                instance = ModuleRouter.getService<HomeService>("HomeService")
            }
            return instance
        }
    }

    fun openWebPage(context: Context, url: String)

}
