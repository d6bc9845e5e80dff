/*
 * Wraps three user endpoints on BaseApi: income and invite-code lookups through GET with no
 * parameters, and account cancellation through a form POST. Results reach the caller only through
 * the passed ResultObserver.
 */
package com.obvavex.user.model

import com.obvavex.base.model.BaseApi
import com.obvavex.base.model.ResultObserver
import com.obvavex.base.model.entity.SimpleResult
import com.obvavex.user.model.entity.EarnEntity
import com.obvavex.user.model.entity.UserRecommendEntity

/**
 * 用户接口
 */
class UserApi private constructor() : BaseApi() {


    companion object {

        private var instance: UserApi? = null

        /**
         * Creates the shared instance on the first call and returns that same one afterwards.
         */
        fun get(): UserApi {
            if (instance == null) {
                instance = UserApi()
            }
            return instance!!
        }

    }


    /**
     * 获取收益
     */
    fun getIncome(observer: ResultObserver<SimpleResult<EarnEntity>>) {
        doGet("/cdp/personal/income", null, observer)
    }

    /**
     * 获取邀请码
     */
    fun getCode(observer: ResultObserver<SimpleResult<UserRecommendEntity>>) {
        doGet("/cdp/app/popularization/user_info", null, observer)
    }

    /**
     * 用户注销
     */
    fun cancelUser(isCancel: Boolean = false,observer: ResultObserver<SimpleResult<Int>>) {
        // true posts to the cancel/add path and false, the default, to cancel/del; no form fields
        // are sent.
        postWithForm((if(isCancel)"/api/user/cancel/add" else "/api/user/cancel/del"), null,observer)
    }

}
