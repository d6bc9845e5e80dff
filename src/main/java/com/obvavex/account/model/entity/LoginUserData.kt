/*
 * Immutable login result holding both tokens, a new-user flag stored as Int, and the user info.
 */
package com.obvavex.account.model.entity

import com.obvavex.base.model.entity.IEntity
import com.obvavex.base.model.entity.UserInfoEntity

data class LoginUserData(
        val accessToken: String,
        val refreshToken: String,
        val isNew: Int,
        val userInfoVO: UserInfoEntity) : IEntity
