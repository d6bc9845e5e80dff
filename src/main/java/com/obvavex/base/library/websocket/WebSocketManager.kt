/*
 * Keeps one shared OkHttp WebSocket to the API host, sends JSON requests over it and matches each
 * reply to its callback by requestId. send assigns an id, stores the callback and the send time,
 * then either sends at once or queues the message while isConnected starts a connection in the
 * background. The listener hands its work to runOnUIThread, where onOpen stores the socket and
 * flushes the queue and onMessage routes replies. The closing, closed and failure paths reset the
 * shared state, so the next send connects again.
 */
package com.obvavex.base.library.websocket

import com.obvavex.base.app.AppProxy
import com.obvavex.base.library.Callback
import com.obvavex.base.model.Constants
import com.obvavex.base.model.LocalInfo
import com.obvavex.base.model.UserConfig
import com.obvavex.base.util.CommUtil
import com.obvavex.base.util.DateUtil
import com.obvavex.base.util.KeyProvider
import com.obvavex.base.util.StringUtil
import com.obvavex.base.util.toJson
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

object WebSocketManager {
    private val tag = WebSocketManager::class.simpleName.toString()
    /**
     * Incremented on each send; its string form is the key in requestMap and requestTimes.
     */
    private var requestId = 0L
    /**
     * True from the start of a connection attempt until onOpen or clear, so isConnected starts at
     * most one attempt at a time.
     */
    private var isConnecting = AtomicBoolean(false)
    private var mWebSocket: WebSocket? = null
    private val requestMap = mutableMapOf<String, Callback<String>>()
    private val requestTimes = mutableMapOf<String, Long>()
    /**
     * Messages sent before the socket is open, flushed in order by onOpen.
     */
    private val msgCache = mutableListOf<String>()

    /**
     * Returns true only when a socket is stored and no attempt is running. Otherwise, if no
     * attempt is running, it starts one and still returns false, so the caller queues its message.
     */
    private fun isConnected() = (mWebSocket != null && !isConnecting.get()).apply {
        if (!this && !isConnecting.get()) {
            isConnecting.set(true)
            AppProxy.newScope.launch {
                withContext(Dispatchers.IO) {
                    runCatching {
                        val url = Constants.apiHost.replaceFirst("http", "ws").trimEnd('/') + "/?" + getSignText()
                        // The new socket is not stored here; onOpen stores it once the handshake
                        // succeeds.
                        OkHttpClient.Builder().build().newWebSocket(Request.Builder().url(url).build(), mListener)
                    }
                }
                AppProxy.removeScope(this)
            }
        }
    }

    private val mListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            CommUtil.log(tag, "Socket open")
            CommUtil.runOnUIThread {
                runCatching {
                    // Storing the socket and clearing isConnecting together make isConnected
                    // return true for later sends.
                    mWebSocket = webSocket
                    isConnecting.set(false)
                    msgCache.forEach {
                        CommUtil.log(tag, "send cache message: $it")
                        webSocket.send(it)
                    }
                    msgCache.clear()
                }.onFailure {
                    WebSocketManager.close()
                }
            }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            if (text.isBlank()) {
                return
            }
            CommUtil.runOnUIThread {
                runCatching {
                    CommUtil.log(tag, "receive message: $text")
                    // A reply whose requestId has no stored callback is only logged.
                    val requestId = JSONObject(text).optString("requestId") ?: return@runOnUIThread
                    CommUtil.log(
                        tag,
                        "cost time: ${System.currentTimeMillis() - (requestTimes[requestId] ?: 0L)}"
                    )
                    requestMap[requestId]?.onResult(text)
                    // Each callback runs at most once; its entry is removed after the first reply.
                    requestMap.remove(requestId)
                    requestTimes.remove(requestId)
                }.onFailure {
                    WebSocketManager.close()
                }
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            CommUtil.log(tag, "Socket close")
            CommUtil.runOnUIThread {
                WebSocketManager.clear()
            }
        }

        // Both closing and closed clear the shared state, so the next send finds no socket and
        // reconnects.
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            CommUtil.log(tag, "Socket closing")
            CommUtil.runOnUIThread {
                WebSocketManager.clear()
            }
        }

        // close cancels the socket and also clears the shared state.
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            CommUtil.log(tag, "Socket error")
            CommUtil.runOnUIThread {
                WebSocketManager.close()
            }
        }
    }

    private fun getSignText(): String {
        val clientId = KeyProvider.getApiId()
        val clientSecret = KeyProvider.getApiKey()
        val version = "20230831_1.4.0"
        // The same time value appears in the signed text, in the outer hash input and in the query
        // string.
        val time = DateUtil.date2Str(null, "yyyyMMddhhmmss")
        val uid = LocalInfo.userId
        val userToken = LocalInfo.accessToken
        val signText = "app_key=$clientId&app_secret=$clientSecret&time=$time&user_token=${userToken}&version=${version}"
        // sign is StringUtil.md5 of (StringUtil.md5 of signText followed by time). The app secret
        // appears only inside the hashed text, never in the query.
        val sign = StringUtil.md5("${StringUtil.md5(signText)}$time")
        return "uid=$uid&time=$time&version=${version}&user_token=${userToken}&sign=$sign"
    }

    fun send(method: String, data: Map<String, String>, callback: Callback<String>? = null) {
        runCatching {
            // Post-increment, so the first message uses id "0".
            val rid = (requestId++).toString()
            callback?.let { requestMap[rid] = it }
            val message = mapOf(
                "uid" to UserConfig.uid.toString(),
                "order" to method,
                "requestId" to rid,
                "params" to data
            ).toJson()
            // Recorded for every message, with or without a callback, and used by onMessage to log
            // the round-trip time.
            requestTimes[rid] = System.currentTimeMillis()
            if (isConnected()) {
                CommUtil.log(tag, "send message: $message")
                mWebSocket?.send(message)
            } else {
                // Waits until onOpen flushes it; clear drops it.
                msgCache.add(message)
            }
        }.onFailure {
            WebSocketManager.close()
        }
    }

    /**
     * Drops pending callbacks and queued messages and forgets the socket; requestId keeps counting
     * across reconnects.
     */
    private fun clear() {
        isConnecting.set(false)
        requestMap.clear()
        msgCache.clear()
        mWebSocket = null
    }

    fun close() {
        runCatching {
            // cancel drops the connection at once, without a close handshake. State is cleared
            // here as well as in the listener.
            mWebSocket?.cancel()
            WebSocketManager.clear()
        }
    }
}
