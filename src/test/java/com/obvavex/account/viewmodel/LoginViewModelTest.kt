/*
 * Robolectric tests for LoginViewModel and BaseViewModel.fire against the BackendTest server. They
 * cover sending an SMS code and logging in with a wrong code and then the server's code. They also
 * cover the StartResponse-then-result sequence fire posts for success, an empty result, an error
 * code and a closed server.
 */
package com.obvavex.account.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obvavex.account.model.AccountApi
import com.obvavex.base.app.BaseViewModel
import com.obvavex.base.model.BackendTest
import com.obvavex.base.model.Constants
import com.obvavex.base.model.LocalInfo
import com.obvavex.base.model.ServerApi
import com.obvavex.base.model.UserConfig
import com.obvavex.base.model.entity.AppVersion
import com.obvavex.base.model.entity.SimpleResult
import com.obvavex.base.model.entity.UserInfoEntity
import com.obvavex.base.network.BaseResponse
import com.obvavex.base.network.EmptyResponse
import com.obvavex.base.network.FailureResponse
import com.obvavex.base.network.StartResponse
import com.obvavex.base.network.SuccessResponse
import com.obvavex.user.model.UserApi
import com.obvavex.user.model.entity.EarnEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginViewModelTest : BackendTest() {

    /**
     * Wraps both fire overloads so tests can call them. The first returns the LiveData fire gives
     * back; the second posts into the LiveData the caller passes in.
     */
    class FireModel : BaseViewModel() {
        fun <T : Any> load(block: suspend () -> T?) = fire(block = block)
        fun <T : Any> load(data: MutableLiveData<BaseResponse<T>>, block: suspend () -> T?) = fire(data, block)
    }

    /**
     * Records every emitted value and waits for two: the StartResponse and the final result. start
     * runs only after the observer is attached, so nothing it posts is missed.
     */
    private fun <T> states(data: LiveData<BaseResponse<T>>, start: () -> Unit = {}): List<BaseResponse<T>> {
        val list = mutableListOf<BaseResponse<T>>()
        data.observeForever { list += it }
        start()
        await { list.size == 2 }
        return list
    }

    @Test
    fun sendSmsCodeReportsTheServersAnswer() {
        val model = LoginViewModel()
        model.sendSmsCode("13800000001")
        // The result arrives asynchronously, so the test polls with await until the LiveData holds
        // a value.
        await { model.smsCodeResult.value != null }
        assertTrue(model.smsCodeResult.value!!)
        assertNotNull(server.smsCode("13800000001"))

        val refused = LoginViewModel()
        // For "123" smsCodeResult becomes false instead of staying null.
        refused.sendSmsCode("123")
        await { refused.smsCodeResult.value != null }
        assertFalse(refused.smsCodeResult.value!!)
    }

    @Test
    fun loginKeepsTheAccountAndAWrongCodeDoesNot() {
        val mobile = "13800000001"
        val model = LoginViewModel()
        model.sendSmsCode(mobile)
        await { model.smsCodeResult.value != null }
        var user: UserInfoEntity? = null
        model.login(mobile, "wrong") { user = it }
        // A wrong code is detected by the single toast it shows, and the login state stays false.
        await { ShadowToast.shownToastCount() == 1 } //"验证码错误"
        assertFalse(UserConfig.isLogin())

        model.login(mobile, server.smsCode(mobile)!!) { user = it }
        await { user != null }
        assertTrue(UserConfig.isLogin())
        // A successful login stores the user's id, token and nickname in LocalInfo, matching the
        // entity passed to the callback.
        assertEquals(user!!.userId, LocalInfo.userId)
        assertEquals(user!!.userToken, LocalInfo.accessToken)
        assertEquals(user!!.nickName, LocalInfo.userInfo!!.nickName)
    }

    @Test
    fun fireEmitsStartThenSuccessOrEmpty() {
        // publishVersion makes /api/app/version answer with version 2.0.0, so the second state is
        // a SuccessResponse carrying that body.
        server.publishVersion(2, "2.0.0", false, "new", "${server.url()}/app.apk")
        val success = states(FireModel().load { ServerApi.doGetSimpleResult<AppVersion>("/api/app/version") })
        assertTrue(success[0] is StartResponse)
        assertEquals("2.0.0", (success[1] as SuccessResponse).data!!.body!!.versionName)

        val empty = states(FireModel().load {
            AccountApi.postSimpleResultWithForm<Any>(Constants.userHost + "/user/mobile_login/mobile_send_code", mapOf("mobile" to "13800000001"))
        })
        assertTrue(empty[0] is StartResponse)
        // This request yields EmptyResponse as its second state, yet the server still issues the
        // code.
        assertTrue(empty[1] is EmptyResponse)
        assertNotNull(server.smsCode("13800000001"))
    }

    @Test
    fun fireTurnsAnErrorCodeOrANetworkFailureIntoFailure() {
        val data = MutableLiveData<BaseResponse<SimpleResult<EarnEntity>>>()
        val model = FireModel()
        val refused = states(data) { model.load(data) { UserApi.get().doGetSimpleResult<EarnEntity>("/cdp/personal/income") } }
        assertTrue(refused[0] is StartResponse)
        // Without a login the income endpoint answers with Constants.codeLoginOut, which reaches
        // FailureResponse.exception.code.
        assertEquals(Constants.codeLoginOut, (refused[1] as FailureResponse).exception.code)

        // Closing the server makes the request fail at the network level. The expected code "-1"
        // is what handleException gives an IOException.
        server.close()
        val unreachable = MutableLiveData<BaseResponse<SimpleResult<EarnEntity>>>()
        val down = states(unreachable) { model.load(unreachable) { UserApi.get().doGetSimpleResult<EarnEntity>("/cdp/personal/income") } }
        assertEquals("-1", (down[1] as FailureResponse).exception.code)
    }
}
