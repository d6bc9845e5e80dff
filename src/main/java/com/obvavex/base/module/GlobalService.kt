/*
 * Module service with no init or login work; it only sends a WebSocket heartbeat, and only while
 * the user is logged in and Constants.isTimeOut allows it for this key.
 */
package com.obvavex.base.module

import com.obvavex.base.library.websocket.WebSocketManager
import com.obvavex.base.model.Constants
import com.obvavex.base.model.UserConfig
import com.obvavex.base.module.service.BaseModuleService

/**
 * 全局服务
 */
object GlobalService : BaseModuleService {

    /**
     * 60 000 ms, one minute.
     */
    private const val heartBeatInterval = 60 * 1000L //心跳间隔

    override fun onInit() {}

    override fun onLogChanged(isLogin: Boolean) {}

    /**
     * 已登录时发送心跳，间隔内只发送一次
     */
    fun checkHeartBeat() {
        if (!UserConfig.isLogin()) return
        if (Constants.isTimeOut("GlobalService_heartBeat", heartBeatInterval)) {
            WebSocketManager.send("heartBeat", mapOf())
        }
    }

}
