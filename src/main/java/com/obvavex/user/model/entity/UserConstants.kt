/*
 * Exposes EventBus's user-info change event and keeps the personal-service flag in LocalInfo under
 * one key.
 */
package com.obvavex.user.model.entity

import com.obvavex.base.components.EventBus
import com.obvavex.base.model.LocalInfo

/**
 * 用户常量
 */
object UserConstants {

    /** 用户信息更改 */
    val userInfoChanged = EventBus.userInfoChanged

    /** 是否推荐给个人的业务 true false */
    fun setPersonalService(isBind: Boolean) {
        LocalInfo.saveBoolean("user_sp_personalService", isBind)
    }
    /**
     * Returns true when nothing has been saved yet.
     */
    fun getPersonalService() = LocalInfo.getBoolean("user_sp_personalService", true)

}
