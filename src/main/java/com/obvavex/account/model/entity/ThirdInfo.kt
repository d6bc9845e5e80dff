/*
 * Mutable holder of third-party login details that builds string maps from them. getLoginMap adds
 * only the fields that are set. It uses type 1 with the phone fields when mobile and smsCode are
 * both present, and type 3 otherwise. bindMap always uses type 1 and carries only the login type
 * and the two ids.
 */
package com.obvavex.account.model.entity

import com.obvavex.base.model.entity.IEntity

class ThirdInfo : IEntity {
    /**
     * 登录类型
     */
     var loginType: Int? = null

    /**
     * 第三方账号
     */
    var openId: String? = null

    /**
     * 第三方统一账号
     */
    var unionId: String? = null

    /**
     * 第三方昵称
     */
    var nickname: String? = null

    /**
     * 第三方头像链接
     */
    var photo: String? = null

    /**
     * 绑定手机号，需同时传入手机号和验证码，不传入则不绑定手机号
     */
    var mobile: String? = null

    /**
     * 绑定手机号时需要传入的短信验证码
     */
    var smsCode: String? = null

    fun getLoginMap(): Map<String, String> {
        val maps = mutableMapOf<String, String>()
        loginType?.let {
            maps["login_type"] = it.toString()
        }
        openId?.let {
            maps["open_id"] = it
        }
        unionId?.let {
            maps["union_id"] = it
        }
        nickname?.let {
            maps["nick_name"] = it
        }
        photo?.let {
            maps["photo"] = it
        }
        // A mobile without smsCode, or the reverse, gives type 3 and sends neither value.
        if (mobile != null && smsCode != null) {
            maps["type"] = "1"
            maps["phone"] = mobile!!
            maps["sms_code"] = smsCode!!
        } else {
            maps["type"] = "3"
        }
        return maps
    }

    /**
     * This is computed again on each read, so it reflects the current field values.
     */
    val bindMap: Map<String, String>
        get() {
            val maps = mutableMapOf<String , String>()
            maps["type"] = "1"
            loginType?.let {
                maps["login_type"] = it.toString()
            }
            openId?.let {
                maps["open_id"] = it
            }
            unionId?.let {
                maps["union_id"] = it
            }
            return maps
        }
}
