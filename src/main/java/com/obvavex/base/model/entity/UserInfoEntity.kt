/*
 * Holds the signed-in user's ids, names, token, flags and authorised-account data. Every id
 * defaults to -1, so isReal stays false until a positive userId is set.
 */
package com.obvavex.base.model.entity

import com.obvavex.base.util.gDefault
import com.obvavex.base.util.toJson

/**
 * 用户信息，与[BaseUser]字段一致
 */
class UserInfoEntity : IEntity {

    var develop: Boolean = false //是否为 开发者

    var mysteryMen: Boolean = false //是否为 神秘人


    var productUserRegist: Boolean = false

    var subUserRegist: Boolean = false

    var userId: Long = -1

    var subAccountId: Long = -1

    var productUserId: Long = -1

    var authUserId: Long = -1

    var accountType: String = ""

    var nickName: String = ""

    var headerImage: String = ""

    var userToken: String = ""

    var authUserDTO: AuthUserDTO? = null //授权账号信息

    /**
     * 是否为有效的真实账号
     */
    fun isReal(): Boolean = userId > 0

    /**
     * Serialises this object with toJson and parses the text as BaseUser through gDefault. Blank
     * text or a null parse falls back to a default BaseUser, so the result is never null.
     */
    fun convertBase(): BaseUser {
        val json = this.toJson()
        val user = if (json.isBlank()) null else gDefault.fromJson(json, BaseUser::class.java)
        return user ?: BaseUser()
    }
}
