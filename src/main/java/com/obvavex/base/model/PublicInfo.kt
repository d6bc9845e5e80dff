/*
 * Keeps settings shared by all accounts in one fixed store, including currentUid, which LocalInfo
 * reads to pick its per-account store. Most properties read and write the store on every access.
 * channel, deviceUUID, imei and currentUid also keep an in-memory copy, which is refreshed only
 * while it is blank or non-positive. The first-use, today and times helpers put flags, timestamps
 * and counts under prefixed keys so they stay apart from the named settings.
 */
package com.obvavex.base.model

import com.obvavex.base.library.LocalConfig
import com.obvavex.base.util.DateUtil
import com.obvavex.base.util.parseInt
import com.obvavex.base.util.parseLong

import java.util.Date

/**
 * 全局静态变量-公共变量
 */
object PublicInfo : LocalConfig("ObvaVex_SP_Public") {

    // «------------------- Base ------------------»

    /**
     * 用户是否已同意隐私协议
     * 默认未同意
     */
    var agreedUserPrivacy: Boolean
        get() = getBoolean("sp_agreedUserPrivacy", false)
        set(value) {
            // Both privacy flags default to false when unset and have no in-memory copy, so each
            // read goes to the store.
            saveBoolean("sp_agreedUserPrivacy", value)
        }

    /**
     * 用户对于隐私协议的默认点击状态
     */
    var clickUserPrivacy: Boolean
        get() = getBoolean("sp_clickUserPrivacy", false)
        set(value) {
            saveBoolean("sp_clickUserPrivacy", value)
        }

    /**
     * 判断是否第一次使用
     */
    fun isFirst(key: String, toChange: Boolean = true): Boolean {
        val localKey = "ALL_ONCE_$key"
        // Uses the same once-flag logic as LocalInfo.isFirst, but in the shared store, so the flag
        // survives account switches.
        val isFirst = getBoolean(localKey, true)
        if (isFirst && toChange) {
            saveBoolean(localKey, false)
        }
        return isFirst
    }

    /**
     * 设置第一次使用
     */
    fun setFirst(key: String, first: Boolean) = saveBoolean("ALL_ONCE_$key", first)

    /**
     * 判断是否当天第一次使用
     */
    fun isTodayFirst(key: String, toChange: Boolean = true): Boolean {
        val localKey = "DAY_ONCE_$key"
        // A day counts as first use when the stored timestamp is before today's start;
        // setTodayFirst with true stores 0 to reset it.
        val isFirst = getLong(localKey) < DateUtil.dayBeginMillis(Date())
        if (isFirst && toChange) {
            saveLong(localKey, System.currentTimeMillis())
        }
        return isFirst
    }

    /**
     * 设置当天第一次使用
     */
    fun setTodayFirst(key: String, first: Boolean) =
        saveLong("DAY_ONCE_$key", if (first) 0L else System.currentTimeMillis())

    /**
     * 存储格式为 "时间戳_次数"，不是当天记录的返回 0
     */
    fun getTodayTimes(key: String): Int {
        // Parses a stored "millis_count" string. For example, an entry written today with count 5
        // yields 5, while an entry written before today's start yields 0.
        val split = getString("TODAY_TIMES_$key").split("_")
        val lastTime = split.getOrNull(0).parseLong()
        return if (lastTime >= DateUtil.dayBeginMillis(Date())) split.getOrNull(1).parseInt(0) else 0
    }

    /**
     * The count is stamped with the write time so that getTodayTimes can discard it once the day
     * rolls over.
     */
    fun setTodayTimes(key: String, value: Int) =
        saveString("TODAY_TIMES_$key", "${System.currentTimeMillis()}_$value")

    // «------------------- PublicInfo ------------------»

    var channel: String = ""
        get() {
            // A blank value means not loaded, so a blank stored value is read again on every
            // access.
            if (field.isBlank()) {
                field = getString("public_channel")
            }
            return field
        }
        set(value) {
            field = value
            saveString("public_channel", value)
        }

    var deviceUUID: String = ""
        get() {
            if (field.isBlank()) {
                field = getString("public_deviceUUID")
            }
            return field
        }
        set(value) {
            field = value
            saveString("public_deviceUUID", value)
        }

    var imei: String = ""
        get() {
            if (field.isBlank()) {
                field = getString("public_imei")
            }
            return field
        }
        set(value) {
            field = value
            saveString("public_imei", value)
        }

    /**
     * 本地存储的最近更新的app版本号
     */
    var appLastVersion: String
        get() = getString("public_appLastVersion")
        set(value) {
            saveString("public_appLastVersion", value)
        }

    /**
     * 本地存储的最近更新的module
     */
    var moduleVersions: String
        get() = getString("public_moduleVersions")
        set(value) {
            saveString("public_moduleVersions", value)
        }

    /**
     * 当前正在操作的账户
     */
    var currentUid: Long = -1L
        get() {
            // The -1 default and any other non-positive value trigger a reload, so a 0 saved by
            // clearInfo is read back as 0.
            if (field <= 0L) {
                field = getLong("public_currentUid", -1L)
            }
            return field
        }
        set(value) {
            field = value
            // Persisting the id lets the next launch build LocalInfo's store name from the saved
            // value.
            saveLong("public_currentUid", value)
        }

    /**
     * 上次设置清理缓存时候的等级
     */
    var lastCleanSkipLevel: Int
        get() = getInteger("public_lastCleanSkipLevel", 0)
        set(value) {
            saveInteger("public_lastCleanSkipLevel", value)
        }

    /**
     * 上次查看的缓存大小
     */
    var lastCheckedCacheSize: Float
        get() = getFloat("public_lastCheckedCacheSize", 0f)
        set(value) {
            saveFloat("public_lastCheckedCacheSize", value)
        }

    /**
     * 音乐热度
     */
    var musicHotMap: String
        get() = getString("public_musicHotMap")
        set(value) {
            saveString("public_musicHotMap", value)
        }

    /**
     * 最后一次位置信息
     */
    var lastLocation: String
        get() = getString("public_lastLocation")
        set(value) {
            saveString("public_lastLocation", value)
        }

    /**
     * 获取本地的文件MD5
     */
    fun getMD5Value(key: String): String = getString("public_md5_key_$key")

    /**
     * 保存本地的文件MD5
     */
    fun saveMD5Value(key: String, value: String) = saveString("public_md5_key_$key", value)

    /**
     * 获取本地的文件路径
     */
    fun getPath(key: String): String = getString("public_path_$key")

    /**
     * 保存本地的文件路径
     */
    fun savePath(key: String, path: String) = saveString("public_path_$key", path)

}
