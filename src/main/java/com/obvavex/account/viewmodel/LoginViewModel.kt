/*
 * Handles phone-number login in two steps. sendSmsCode requests a code and posts the outcome to
 * smsCodeResult. login then sends the mobile number and that code, stores the returned user as the
 * current account and passes it to the optional callback.
 */
package com.obvavex.account.viewmodel

import androidx.lifecycle.MutableLiveData
import com.obvavex.account.model.AccountApi
import com.obvavex.base.app.BaseViewModel
import com.obvavex.base.library.Callback
import com.obvavex.base.library.Contexts
import com.obvavex.base.model.ResultObserver
import com.obvavex.base.model.UserConfig
import com.obvavex.base.model.entity.BaseResult
import com.obvavex.base.model.entity.SimpleResult
import com.obvavex.base.model.entity.UserInfoEntity

/**
 * 手机号账号登录
 */
class LoginViewModel : BaseViewModel() {

    val commonResult by lazy { MutableLiveData<Boolean>() }
    val smsCodeResult by lazy { MutableLiveData<Boolean>() }

    fun sendSmsCode(mobile: String) {
        startLoading()
        AccountApi.getCode(mobile, object : ResultObserver<BaseResult>() {
            override fun onResponse(result: BaseResult) {
                stopLoading()
                // The value comes from isSuccess(), so a response that arrives but reports failure
                // still posts false.
                smsCodeResult.value = result.isSuccess()
            }

            // A failed request also posts false, so an observer of smsCodeResult sees failures as
            // well as successes.
            override fun onFail(code: String, e: Throwable) {
                super.onFail(code, e)
                smsCodeResult.value = false
            }
        })
    }

    /**
     * 手机号账号登录
     * @param mobile 手机号
     * @param code 验证码
     */
    fun login(mobile: String, code: String, callback: Callback<UserInfoEntity>? = null) {
        Contexts.startLoading()
        AccountApi.loginPhone(
            mobile,
            code,
            object : ResultObserver<SimpleResult<UserInfoEntity>>() {
                override fun onResponse(result: SimpleResult<UserInfoEntity>) {
                    Contexts.stopLoading()
                    // If the body is empty the method returns here, so no account is saved and
                    // callback is never called.
                    if (result.body == null) return
                    // The account is stored before callback runs, so the callback happens after
                    // UserConfig has been updated.
                    UserConfig.setCurrentAccount(result.body!!)
                    callback?.onResult(result.body)
                }
            })
    }
}
