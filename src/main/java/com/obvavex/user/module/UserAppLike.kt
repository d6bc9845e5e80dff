/*
 * Loads a UserServiceImpl and registers it with ModuleRouter under the UserService simple name on
 * create, then removes it on stop.
 */
package com.obvavex.user.module

import com.obvavex.base.module.IApplicationLike
import com.obvavex.base.module.ModuleRouter
import com.obvavex.base.module.service.UserService

class UserAppLike:IApplicationLike {

    override fun onCreate() {
        UserServiceImpl().apply {
            onLoad()
            ModuleRouter.addService(
                UserService::class.java.simpleName,
                this
            )
        }
    }

    override fun onStop() {
        // Removal uses the same simple-name key as registration, so both calls must stay in
        // agreement.
        ModuleRouter.removeService(UserService::class.java.simpleName)
    }
}
