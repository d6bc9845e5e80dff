/*
 * Registers a loaded AccountServiceImpl with ModuleRouter under "AccountService" on create, and
 * removes that same key on stop.
 */
package com.obvavex.account.module

import com.obvavex.base.module.IApplicationLike
import com.obvavex.base.module.ModuleRouter

class AccountAppLike : IApplicationLike {

    override fun onCreate() {
        val service = AccountServiceImpl().apply { onLoad() }
        ModuleRouter.addService("AccountService", service)
    }

    override fun onStop() {
        ModuleRouter.removeService("AccountService")
    }
}
