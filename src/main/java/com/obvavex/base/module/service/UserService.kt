/*
 * Declares the user service contract, which adds no methods of its own, with a companion object
 * that caches one implementation from ModuleRouter under "UserService".
 */
package com.obvavex.base.module.service

import com.obvavex.base.module.ModuleRouter

/**
 * 用户Service
 */
interface UserService: BaseModuleService {

    companion object {
        /**
         * Holds a fully qualified class name as a string; nothing in this interface reads it.
         */
        const val appLikeName = "com.obvavex.user.module.UserAppLike"

        private var instance: UserService? = null

        fun setInstance(instance: UserService?) {
            this.instance = instance
        }

        fun getInstance(): UserService? {
            if (instance == null) {
                instance = ModuleRouter.getService<UserService>("UserService")
            }
            return instance
        }
    }

}
