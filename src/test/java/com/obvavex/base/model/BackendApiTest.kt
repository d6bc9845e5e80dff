/*
 * Holds the shared BackendTest base and end-to-end tests of the REST layer. BackendTest starts a
 * BackendServer for each test, points the api, user and mini hosts at it, and clears LocalInfo so
 * every test starts logged out. It also offers helpers: idle and await drive the paused main
 * looper, call turns a ResultObserver request into a return value, and login goes through the
 * SMS-code flow. The tests cover the account and user APIs, record request headers with a
 * MockWebServer, check how the coroutine ServerApi handles errors and empty bodies, and check that
 * the not-logged-in code logs out every module and that the activation report is sent.
 */
package com.obvavex.base.model

import android.os.Looper
import com.obvavex.account.model.AccountApi
import com.obvavex.account.model.entity.UserStateEntity
import com.obvavex.account.viewmodel.LoginViewModel
import com.obvavex.base.R
import com.obvavex.base.library.Contexts
import com.obvavex.base.model.collection.DataCollection
import com.obvavex.base.model.entity.BaseResult
import com.obvavex.base.model.entity.SimpleResult
import com.obvavex.base.model.entity.UserInfoEntity
import com.obvavex.base.module.ModuleRouter
import com.obvavex.base.module.service.BaseModuleService
import com.obvavex.base.util.RomUtil
import com.obvavex.stub.server.BackendServer
import com.obvavex.user.model.UserApi
import com.obvavex.user.model.entity.EarnEntity
import com.obvavex.user.model.entity.UserRecommendEntity
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/** Starts the stand-in backend for each test and points the app's hosts at it; logged out before and after. */
abstract class BackendTest {
    /**
     * Recreated in startServer for every test; tests read its url and its issued SMS codes.
     */
    lateinit var server: BackendServer
    /**
     * Set by call() only when a request fails; reset at the start of each call.
     */
    var failCode: String? = null

    @Before
    fun startServer() {
        server = BackendServer(Contexts.getString(R.string.key_api_id), Contexts.getString(R.string.key_api_key))
        server.start()
        Constants.apiHost = server.url()
        Constants.userHost = server.url()
        Constants.miniHost = server.url()
        LocalInfo.clearInfo()
    }

    @After
    fun stopServer() {
        LocalInfo.clearInfo()
        server.close()
        // The 20 idle rounds let callbacks queued by this test's socket run here, not in the next
        // test.
        repeat(20) { idle() } //socket callbacks of this test land here
    }

    fun idle() {
        // Runs every task due on the paused main looper, then sleeps so network threads can post
        // more.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }

    fun await(cond: () -> Boolean) {
        // Checks the condition before each round, so a condition that is already true returns at
        // once; after 1000 rounds of at least 10 ms each it fails.
        repeat(1000) { if (cond()) return; idle() }
        fail("timed out")
    }

    /** Runs an Rx request; its body on "200", else null with [failCode] set (after the default onFail). */
    inline fun <reified T : BaseResult> call(crossinline request: (ResultObserver<T>) -> Unit): T? {
        // Captured locals that the observer fills in; await pumps the looper until one of the two
        // callbacks sets done.
        var done = false
        var value: T? = null
        // Cleared so a code left by an earlier call cannot be mistaken for this one's.
        failCode = null
        request(object : ResultObserver<T>() {
            override fun onResponse(result: T) {
                value = result
                done = true
            }

            override fun onFail(code: String, e: Throwable) {
                // The default onFail runs first, so its handling, such as the logout on the
                // not-logged-in code, is done before the test reads failCode.
                super.onFail(code, e)
                failCode = code
                done = true
            }
        })
        await { done }
        return value
    }

    fun login(mobile: String = "13800000001"): UserInfoEntity {
        // Makes the server issue a code for this mobile, which smsCode then reads back for the
        // login.
        call<BaseResult> { AccountApi.getCode(mobile, it) }
        var user: UserInfoEntity? = null
        LoginViewModel().login(mobile, server.smsCode(mobile)!!) { user = it }
        await { user != null }
        return user!!
    }
}

@RunWith(RobolectricTestRunner::class)
class BackendApiTest : BackendTest() {

    @Test
    fun accountApiWeixinLoginRegisterLogoffAndBindPhone() {
        // Both !! operators make the test fail if the code login returns no user.
        val user = call<SimpleResult<UserInfoEntity>> { AccountApi.loginByCode("wx-code", it) }!!.body!!
        UserConfig.setCurrentAccount(user)
        assertEquals(UserStateEntity(1, 1), call<SimpleResult<UserStateEntity>> { AccountApi.registerTask(it) }!!.body)
        assertEquals("200", call<BaseResult> { AccountApi.cancelLogout(it) }!!.code)

        call<BaseResult> { AccountApi.getCode("13900000002", it) }
        // A wrong code yields null, and the failing code is "500".
        assertNull(call<BaseResult> { AccountApi.bindPhone("13900000002", "000000x", it) })
        assertEquals("500", failCode)
        assertEquals("200", call<BaseResult> { AccountApi.bindPhone("13900000002", server.smsCode("13900000002")!!, it) }!!.code)
        // A code that has been used is consumed, so the server no longer holds one for the number.
        assertNull(server.smsCode("13900000002"))
    }

    @Test
    fun userApiIncomeInviteCodeAndCancel() {
        val user = login()
        // getTotalIncome sums the three amounts: 1.0 + 2.5 + 0.5 = 4.0.
        server.setIncome(user.userId, 1.0, 2.5, 0.5)
        assertEquals(4.0, call<SimpleResult<EarnEntity>> { UserApi.get().getIncome(it) }!!.body!!.getTotalIncome(), 0.0)
        assertTrue(call<SimpleResult<UserRecommendEntity>> { UserApi.get().getCode(it) }!!.body!!.invitationCode.isNotBlank())
        // cancelUser(true) answers 1 and cancelUser(false) answers 0.
        assertEquals(1, call<SimpleResult<Int>> { UserApi.get().cancelUser(true, it) }!!.body)
        assertEquals(0, call<SimpleResult<Int>> { UserApi.get().cancelUser(false, it) }!!.body)
    }

    @Test
    fun headersCarryTheAppAndTheLogin() {
        val user = login()
        MockWebServer().use { recorder ->
            repeat(2) { recorder.enqueue(MockResponse().setBody("""{"code":"200","msg":"","body":null}""")) }
            // Only apiHost moves to the recorder; the login above has already gone through server.
            Constants.apiHost = recorder.url("/").toString()
            call<SimpleResult<EarnEntity>> { UserApi.get().getIncome(it) }
            // takeRequest returns requests in arrival order, so this is the request made while
            // logged in.
            val headers = recorder.takeRequest().headers
            assertEquals("${user.userId}", headers["uid"])
            assertEquals(user.userToken, headers["user-token"])
            assertEquals(user.authUserDTO!!.openId, headers["open-id"])
            assertEquals("${user.authUserId}", headers["accredit-id"])
            assertEquals("2023083100", headers["version-num"])
            assertEquals("1", headers["os-type"])
            assertEquals(Contexts.getString(R.string.key_wechat_app_id) + "-MID-ANDROID", headers["app-id"])
            assertEquals(DataCollection.getChannel(), headers["channel"])

            UserConfig.logout()
            call<SimpleResult<EarnEntity>> { UserApi.get().getIncome(it) }
            // After logout, the uid header is no longer sent.
            assertNull(recorder.takeRequest().headers["uid"])
        }
    }

    @Test
    fun coroutineCallsGiveTheErrorTextOrNull() = runBlocking {
        MockWebServer().use { recorder ->
            Constants.apiHost = recorder.url("/").toString()
            // A 503 reply with a JSON body still gives a BaseResult carrying its code.
            recorder.enqueue(MockResponse().setResponseCode(503).setBody("""{"code":"503","msg":"busy"}"""))
            assertEquals("503", ServerApi.doGetBaseResult("/api/app/version").code)
            // Four empty bodies, one for each post call below; each one gives null instead of
            // throwing.
            repeat(4) { recorder.enqueue(MockResponse().setBody("")) }
            assertNull(ServerApi.postBaseResultWithForm("/a"))
            assertNull(ServerApi.postCustomResultWithForm<UserStateEntity>("/a"))
            assertNull(ServerApi.postBaseResultWithBody("/a"))
            assertNull(ServerApi.postCustomResultWithBody<UserStateEntity>("/a"))
        }
    }

    @Test
    fun notLoggedInAnswerLogsOutThroughEveryModule() {
        // The server does not know this token, so it answers with the not-logged-in code.
        UserConfig.setCurrentAccount(UserInfoEntity().apply { userId = 4242; userToken = "stale" })
        val changes = mutableListOf<Boolean>()
        // ModuleRouter outlives the test, so the probe module is removed in finally whatever the
        // outcome.
        ModuleRouter.addService("probe", object : BaseModuleService {
            override fun onInit() {}
            override fun onLogChanged(isLogin: Boolean) { changes += isLogin }
        })
        try {
            assertNull(call<SimpleResult<EarnEntity>> { UserApi.get().getIncome(it) })
            assertEquals(Constants.codeLoginOut, failCode)
            assertFalse(UserConfig.isLogin())
            // Exactly one change, to logged out, reaches the probe.
            assertEquals(listOf(false), changes)
        } finally {
            ModuleRouter.removeService("probe")
        }
    }

    @Test
    fun miuiActivationReportIsAcceptedAndMarked() {
        // RomUtil caches the brand in brandName; clearing it after setBrand makes the next check
        // read the shadow brand.
        val brand = RomUtil::class.java.getDeclaredField("brandName").apply { isAccessible = true }
        ShadowBuild.setBrand("Xiaomi")
        brand.set(null, null)
        // Marks the one-time activation flag as pending, so the report below is sent.
        PublicInfo.setFirst("RomUtil_checkMiui_active", true)
        try {
            RomUtil.checkAndReportMIUI()
            await { !PublicInfo.isFirst("RomUtil_checkMiui_active", false) } //body 1 arrives as 1.0
            // The server holds exactly one report, whose cmdType is 1.
            assertEquals(1, server.miReports().single()["cmdType"])
        } finally {
            // Cleared again so later tests do not see the brand set here.
            brand.set(null, null)
        }
    }
}
