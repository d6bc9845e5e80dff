/*
 * Wraps account-related HTTP calls for login, phone codes, phone binding, registration and logoff
 * in one stateless singleton. Each method joins a host from Constants with a fixed path, packs its
 * arguments plus shared values such as PublicInfo.deviceUUID or UserConfig.userInfo into a map,
 * and hands it with the caller's observer to a BaseApi send helper. Results reach the caller only
 * through that observer, and no method returns data.
 */
package com.obvavex.account.model

import com.obvavex.account.model.entity.UserStateEntity
import com.obvavex.base.model.BaseApi
import com.obvavex.base.model.Constants
import com.obvavex.base.model.PublicInfo
import com.obvavex.base.model.ResultObserver
import com.obvavex.base.model.UserConfig
import com.obvavex.base.model.entity.BaseResult
import com.obvavex.base.model.entity.SimpleResult
import com.obvavex.base.model.entity.UserInfoEntity

object AccountApi : BaseApi() {
    fun loginByCode(code: String, observer: ResultObserver<SimpleResult<UserInfoEntity>>) {
        postWithForm(
            Constants.userHost + "/user/weixin_login/app", mapOf(
                "code" to code,
                "accountType" to "PRODUCT_ACCOUNT"
            ), observer
        )
    }

    /**
     * Needs a logged-in user: authUserDTO is force-unwrapped, so calling this before
     * UserConfig.userInfo holds it throws NullPointerException before any request is sent.
     */
    fun registerTask(observer: ResultObserver<SimpleResult<UserStateEntity>>) {
        postWithBody(
            Constants.miniHost + "/welfare/ac_user/register", mapOf(
                "nickName" to UserConfig.userInfo.nickName,
                "headUrl" to UserConfig.userInfo.headerImage,
                "unionId" to UserConfig.userInfo.authUserDTO!!.uniqKey
            ), observer
        )
    }

    /**
     * The device key here and in bindPhone is "device", while loginPhone sends the same UUID as
     * "deviceId".
     */
    fun getCode(mobile: String, observer: ResultObserver<BaseResult>) {
        postWithForm(
            Constants.userHost + "/user/mobile_login/mobile_send_code",
            mapOf(
                "mobile" to mobile,
                "device" to PublicInfo.deviceUUID
            ),
            observer
        )
    }

    fun bindPhone(mobile: String, code: String, observer: ResultObserver<BaseResult>) {
        putWithForm(
            Constants.userHost + "/user/mobile_login/binding_mobile",
            mapOf(
                "mobile" to mobile,
                "code" to code,
                "device" to PublicInfo.deviceUUID
            ),
            observer
        )
    }

    fun cancelLogout(observer: ResultObserver<BaseResult>) {
        postWithBody(
            Constants.miniHost + "/welfare/ac_user/logoff",
            mapOf("logoffAction" to 1),
            observer
        )
    }

    /**
     * Unlike loginByCode, the account type goes in the query string, and the phone number is sent
     * under the key "mobileCode".
     */
    fun loginPhone(mobile: String, code: String, observer: ResultObserver<SimpleResult<UserInfoEntity>>) {
        postWithBody(
            Constants.userHost + "/user/mobile_login/send_code_mobile_login?accountType=PRODUCT_ACCOUNT", mapOf(
                "mobileCode" to mobile,
                "code" to code,
                "deviceId" to PublicInfo.deviceUUID,
                "accreditAccountType" to "MOBILE",
                "loginSite" to "APP",
                "loginType" to "MOBILE",
            ), observer
        )
    }

}
