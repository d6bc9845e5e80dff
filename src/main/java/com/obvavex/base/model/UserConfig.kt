/*
 * Exposes the logged-in user stored in LocalInfo and tells every registered module through
 * ModuleRouter when login state changes. switchServer cycles the Constants hosts; RetrofitManager
 * then builds a new service on its next use.
 */
package com.obvavex.base.model

import com.obvavex.base.components.EventBus
import com.obvavex.base.library.Contexts
import com.obvavex.base.model.entity.UserInfoEntity
import com.obvavex.base.module.ModuleRouter

/**
 * 当前登录用户
 */
object UserConfig {

    /**
     * 当前用户信息，未登录时为空的用户信息
     */
    val userInfo: UserInfoEntity
        get() = LocalInfo.userInfo ?: UserInfoEntity()

    /**
     * 当前用户ID
     */
    val uid: Long
        get() = LocalInfo.userId

    /**
     * Login needs both a positive id and a non-blank token.
     */
    fun isLogin(): Boolean = LocalInfo.userId > 0 && LocalInfo.accessToken.isNotBlank()

    /**
     * 设置当前登录的账号并通知各模块
     */
    fun setCurrentAccount(user: UserInfoEntity) {
        LocalInfo.setCurrentAccount(user.userId, user.userToken)
        // If the stored id or token fails the check, no user info is saved and modules are not
        // notified.
        if (!isLogin()) return
        LocalInfo.userInfo = user
        ModuleRouter.onLogChanged(true)
    }

    /**
     * 退出登录并通知各模块
     */
    fun logout() {
        LocalInfo.clearInfo()
        ModuleRouter.onLogChanged(false)
    }

    /**
     * 刷新用户信息，通知用户信息已变更
     */
    fun update() {
        // Posts the current userInfo, or an empty entity when none is stored.
        EventBus.get().post(EventBus.userInfoChanged, userInfo)
    }

    /**
     * 切换到下一个服务器环境（测试用）
     */
    fun switchServer() {
        val hosts = Constants.hosts
        if (hosts.isNullOrEmpty()) return
        // Wraps around: with 3 hosts and versionType 2, the index becomes 0.
        val index = (Constants.versionType + 1) % hosts.size
        val host = hosts[index]
        Constants.versionType = index
        Constants.apiHost = host.apiHost
        Constants.miniHost = host.miniHost
        Constants.wealHost = host.wealHost
        Constants.userHost = host.userHost
        Constants.webHost = host.webHost
        Constants.configHost = host.configHost
        Contexts.showToast("已切换到${host.name}")
    }

}
