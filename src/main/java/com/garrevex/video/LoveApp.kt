/*
 * Application entry point that, after the base setup, registers four module classes by name with
 * the module router and then calls the proxy's init check.
 */
package com.garrevex.video

import com.obvavex.base.app.App
import com.obvavex.base.app.AppProxy
import com.obvavex.base.module.ModuleRouter

class LoveApp : App() {
    override fun onCreate() {
        super.onCreate()

        // Names are plain strings, so the compiler does not check that these classes exist.
        ModuleRouter.registerComponent(
            "com.obvavex.main.module.HomeAppLike",
            "com.obvavex.account.module.AccountAppLike",
            "com.obvavex.user.module.UserAppLike",
            "com.obvavex.fund.module.FundAppLike",
        )
        AppProxy.checkInit()
    }
}
