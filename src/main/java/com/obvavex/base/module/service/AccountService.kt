/*
 * Declares the account service contract and caches one implementation, which is looked up through
 * ModuleRouter by the key "AccountService" or set directly.
 */
package com.obvavex.base.module.service

import com.obvavex.base.module.ModuleRouter

/**
 * 账号Service
 */
interface AccountService: BaseModuleService {

    companion object {
        const val appLikeName = "com.obvavex.account.module.AccountAppLike"

        private var instance: AccountService? = null

        fun setInstance(instance: AccountService?) {
            this.instance = instance
        }

        fun getInstance(): AccountService? {
            if (instance == null) {
                // If the lookup returns null, the cache stays empty, so the next call asks the
                // router again.
                instance = ModuleRouter.getService<AccountService>("AccountService")
            }
            return instance
        }
    }

    /**
     * 退出登录
     * @param isKick 是否遭踢下线
     */
    fun logout(isKick: Boolean = false)

}
