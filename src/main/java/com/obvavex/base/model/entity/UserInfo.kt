/*
 * Plain holder of a nickname, VIP flag and photo; defaults are null or false.
 */
package com.obvavex.base.model.entity

/**
 * 弹幕中的用户信息
 */
class UserInfo : IEntity {

    var nickname: String? = null

    var isVip: Boolean = false

    var photo: String? = null

}
