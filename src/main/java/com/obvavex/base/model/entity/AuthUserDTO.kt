/*
 * Holds an authorized account's user data as an IEntity; only id and userId can be reassigned, and
 * -1 or an empty string marks an unset value.
 */
package com.obvavex.base.model.entity

class AuthUserDTO : IEntity {

    val authorizedLogin = false
    val regist = false
    var id: Long = -1
    var userId: Long = -1
    val accreditAccountType: String = ""
    val uniqKey: String = ""
    val nickName: String = ""
    val sex: String = ""
    val createTime: Long = -1
    val updateTime: Long = -1
    val language: String = ""
    val openId: String = ""
    val city: String = ""
    val province: String = ""
    val country: String = ""


}
