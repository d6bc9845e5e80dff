/*
 * Tests WebSocketManager against the backend that BackendTest starts: orders queued while the
 * socket is still connecting, a connection refused for a bad signature, close() discarding
 * callbacks, and the heartbeat throttle. Each test sends through WebSocketManager.send and pumps
 * the main looper with await until the reply callback fires. The socket is closed before and after
 * every test, so no connection or pending callback carries over. The probe reply's requestId rises
 * by one per send, so the tests use it as a count of sends.
 */
package com.obvavex.base.library.websocket

import com.obvavex.base.R
import com.obvavex.base.library.Contexts
import com.obvavex.base.model.BackendTest
import com.obvavex.base.model.Constants
import com.obvavex.base.model.UserConfig
import com.obvavex.base.model.entity.UserInfoEntity
import com.obvavex.base.module.GlobalService
import com.obvavex.stub.server.BackendServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebSocketManagerTest : BackendTest() {

    @Before
    @After
    fun closeSocket() = WebSocketManager.close()

    /**
     * Sends one order with no parameters and pumps the looper until its reply arrives; if none
     * comes, await fails the test.
     */
    private fun answer(order: String): JSONObject {
        var text: String? = null
        WebSocketManager.send(order, mapOf()) { text = it }
        await { text != null }
        return JSONObject(text!!)
    }

    @Test
    fun messagesSentWhileConnectingAreAnsweredByTheirRequestId() {
        val answers = mutableMapOf<String, JSONObject>()
        // Both sends go out before any connection exists; the replies are matched to their
        // callbacks by request id, so each callback gets its own order.
        WebSocketManager.send("heartBeat", mapOf()) { answers["a"] = JSONObject(it) }
        WebSocketManager.send("noSuchOrder", mapOf("k" to "v")) { answers["b"] = JSONObject(it) }
        await { answers.size == 2 }
        assertEquals("heartBeat", answers["a"]!!.getString("order"))
        assertEquals("200", answers["a"]!!.getString("code"))
        assertEquals("noSuchOrder", answers["b"]!!.getString("order"))
        assertEquals("404", answers["b"]!!.getString("code"))
        assertEquals("noSuchOrder", answer("noSuchOrder").getString("order")) //on the open socket
    }

    @Test
    fun aBadSignatureIsRefusedAndTheNextSendConnectsAgain() {
        var refused: String? = null
        // The server's key differs from the app's, so the signed connection is refused and its
        // callback must never run.
        BackendServer(Contexts.getString(R.string.key_api_id), "not-the-key").use { bad ->
            bad.start()
            Constants.apiHost = bad.url()
            WebSocketManager.send("heartBeat", mapOf()) { refused = it }
            // Gives the refused attempt 100 idle rounds of at least 10 ms each to deliver
            // anything.
            repeat(100) { idle() }
        }
        // With the host back on the good server, the next send has to open a new connection.
        Constants.apiHost = server.url()
        assertEquals("200", answer("heartBeat").getString("code"))
        assertNull(refused)
    }

    @Test
    fun closeDropsPendingCallbacks() {
        var dropped: String? = null
        WebSocketManager.send("heartBeat", mapOf()) { dropped = it }
        // close() comes before any reply, so the pending callback is discarded; the answer() after
        // it shows a fresh connection still works.
        WebSocketManager.close()
        assertEquals("heartBeat", answer("heartBeat").getString("order"))
        assertNull(dropped)
    }

    @Test
    fun heartbeatNeedsALoginAndGoesOncePerInterval() {
        @Suppress("UNCHECKED_CAST")
        val throttle = Constants::class.java.getDeclaredField("cacheTime").apply { isAccessible = true }.get(Constants) as MutableMap<String, Long>
        throttle.remove("GlobalService_heartBeat")
        val start = answer("probe").getLong("requestId")
        // Logged out, checkHeartBeat sends nothing, so the next probe's id is start + 1.
        GlobalService.checkHeartBeat()
        assertEquals(start + 1, answer("probe").getLong("requestId"))

        UserConfig.setCurrentAccount(UserInfoEntity().apply { userId = 7; userToken = "token" })
        GlobalService.checkHeartBeat()
        // The second call falls inside the interval: probe, heartbeat, probe gives start + 3.
        GlobalService.checkHeartBeat()
        assertEquals(start + 3, answer("probe").getLong("requestId"))
    }
}
