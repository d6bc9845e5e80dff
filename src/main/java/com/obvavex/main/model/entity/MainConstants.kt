/*
 * Main-module settings exposed as properties whose getters and setters read and write LocalInfo or
 * PublicInfo under prefixed keys. Every access goes to storage instead of a backing field. Missing
 * keys yield the given defaults.
 */
package com.obvavex.main.model.entity

import com.obvavex.base.model.LocalInfo
import com.obvavex.base.model.PublicInfo
import com.obvavex.base.util.DateUtil

/**
 * 基本信息
 */
object MainConstants {

    /** 视频付费提示 */
    var videoPayTip: Boolean
        get() = LocalInfo.getBoolean("user_" + "sp_videoPayTip", true)
        set(value) = LocalInfo.saveBoolean("user_" + "sp_videoPayTip", value)

    /**
     * The only property held in memory; it is not persisted and is empty until assigned.
     */
    var videos: Map<String, String> = mutableMapOf()

    //新人任务在线时长
    var lastOnlineTaskProgressTime: Int
        get() = LocalInfo.getInteger("home_" + "lastOnlineTaskProgressTime", 0)
        set(value) = LocalInfo.saveInteger("home_" + "lastOnlineTaskProgressTime", value)

    /**
     * Stored through PublicInfo, unlike the other properties here.
     */
    var isSkipRed: Boolean
        get() = PublicInfo.getBoolean("home_" + "skipRed", false)
        set(value) = PublicInfo.saveBoolean("home_" + "skipRed", value)

    /**
     * The key includes the current date, so each new day reads 0 until written.
     */
    var todayTimeWatch: Int
        get() = LocalInfo.getInteger("home_" + "todayTimeWatch" + DateUtil.getCurrentDate(), 0)
        set(value) = LocalInfo.saveInteger("home_" + "todayTimeWatch" + DateUtil.getCurrentDate(), value)

    var likeNumTotal: Int
        get() = LocalInfo.getInteger("home_" + "likeNumTotal", 0)
        set(value) = LocalInfo.saveInteger("home_" + "likeNumTotal", value)

    var bingeNumTotal: Int
        get() = LocalInfo.getInteger("home_" + "bingeNumTotal", 0)
        set(value) = LocalInfo.saveInteger("home_" + "bingeNumTotal", value)

    var newTaskRedTotal: Int
        get() = LocalInfo.getInteger("home_" + "newTaskRedTotal", 0)
        set(value) = LocalInfo.saveInteger("home_" + "newTaskRedTotal", value)

    var likeVideoID: String
        get() = LocalInfo.getString("home_" + "likeVideoID", "")
        set(value) = LocalInfo.saveString("home_" + "likeVideoID", value)

    /**
     * Writes 0 through the setter, so the reset is persisted.
     */
    fun clearLastOnlineTask() {
        lastOnlineTaskProgressTime = 0
    }

}
