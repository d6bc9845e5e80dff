/*
 * Holds per-account values in a LocalConfig store named from PublicInfo.currentUid, e.g. uid 42
 * uses "ObvaVex_SP_42". userId, accessToken and userInfo keep an in-memory copy and reload it from
 * the store when it is empty, while actionModels is parsed from the store on each read until it is
 * set. The once, daily, several-day and limit helpers keep flags, timestamps or counters under
 * prefixed keys. setCurrentAccount and clearInfo switch the store that all of these values use.
 */
package com.obvavex.base.model

import com.obvavex.base.library.LocalConfig
import com.obvavex.base.model.collection.ActionModel
import com.obvavex.base.model.entity.UserInfoEntity
import com.obvavex.base.util.DateUtil
import com.obvavex.base.util.ParameterizedListTypeImpl
import com.obvavex.base.util.gDefault
import com.obvavex.base.util.toJson

import java.util.Date

/**
 * 账号-全局静态变量
 */
object LocalInfo : LocalConfig("ObvaVex_SP_${PublicInfo.currentUid}") {

    // «------------ 当前操作的用户信息状态 ------------»

    /**
     * 当前操作的用户
     */
    var userId = 0L
        get() {
            // A non-positive value means unset, so reads fall back to PublicInfo.currentUid; this
            // value is never persisted.
            if (field <= 0) {
                field = PublicInfo.currentUid
            }
            return field
        }

    /**
     * accessToken
     */
    var accessToken = ""
        get() {
            if (field.isBlank()) {
                field = getString("accessToken")
            }
            return field
        }
        set(value) {
            field = value
            saveString("accessToken", value)
        }

    /**
     * 用户信息
     */
    var userInfo: UserInfoEntity? = null
        get() {
            // Null, or a cached entity whose isReal() is not true, triggers a reload from the
            // stored JSON; a blank stored string yields null.
            if (field?.isReal() != true) {
                val value = getString("acc_userInfo")
                field = if (!value.isNullOrBlank()) gDefault.fromJson(value, UserInfoEntity::class.java)
                else null
            }
            return field
        }
        set(value) {
            field = value
            saveString("acc_userInfo", value.toJson())
        }

    /**
     * ActionModel 列表（内存中没有时从本地读取，读取结果不缓存到内存）
     */
    var actionModels: List<ActionModel>? = null
        get() {
            // The parsed list is not kept in field, so each read while field is null parses the
            // JSON again.
            if (field == null) {
                val value = getString("actionModels")
                return if (!value.isNullOrBlank())
                    gDefault.fromJson(value, ParameterizedListTypeImpl(ActionModel::class.java))
                else null
            }
            return field
        }
        set(value) {
            field = value
            saveString("actionModels", value.toJson())
        }

    /**
     * 判断是否第一次使用
     */
    fun isFirst(key: String, toChange: Boolean = true): Boolean {
        val localKey = "ALL_ONCE_$key"
        // A missing key counts as first use; passing toChange as false only reads the flag and
        // leaves it unchanged.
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
        // setTodayFirst(key, true) stores 0, which is earlier than the start of any day, so the
        // next check passes again.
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

    fun isSeveralDayFirst(key: String, days: Int, toChange: Boolean = true): Boolean {
        // For example, days = 3 gives 259,200,000 ms. The window is measured from the last stored
        // mark rather than from a calendar day, and days is part of the key, so each window length
        // has its own mark.
        val interval = 1000L * 60L * 60L * 24L * days
        val elapsed = System.currentTimeMillis() - getLong("DAY_SEVERAL_${days}_$key")
        val isFirst = elapsed >= interval
        if (isFirst && toChange) {
            saveLong("DAY_SEVERAL_${days}_$key", System.currentTimeMillis())
        }
        return isFirst
    }

    fun setSeveralDayFirst(key: String, days: Int, first: Boolean) {
        saveLong("DAY_SEVERAL_${days}_$key", if (first) 0L else System.currentTimeMillis())
    }

    fun isLimitTimes(key: String, times: Int, toUpdate: Boolean = true): Boolean {
        val count = getInteger("ALL_LIMIT_TIMES_$key", 0)
        // The count stops growing once it reaches times: with times = 3, calls see 0, 1 and 2 and
        // return true, and every later call returns false.
        val underLimit = count < times
        if (toUpdate && underLimit) {
            saveInteger("ALL_LIMIT_TIMES_$key", count + 1)
        }
        return count < times
    }

    fun isTodayLimitTimes(key: String, times: Int, toUpdate: Boolean = true): Boolean {
        // The date is part of the key, so each day starts a fresh counter at zero.
        val localKey = "DAY_LIMIT_${DateUtil.getCurrentDate()}_$key"
        val count = getInteger(localKey, 0)
        val underLimit = count < times
        if (toUpdate && underLimit) {
            saveInteger(localKey, count + 1)
        }
        return count < times
    }

    fun isYesterdayLimitTimes(key: String, times: Int): Boolean {
        val count = getInteger(
            "DAY_LIMIT_${DateUtil.long2StrDay(System.currentTimeMillis() - 1000 * 60 * 60 * 24)}_$key", 0
        )
        return count < times
    }

    // «------------------------- Base -------------------------»

    fun setCurrentAccount(uid: Long, accessToken: String) {
        // Clears the previous account first; invalid input then returns with the default store
        // active.
        clearInfo()
        if (uid <= 0L || accessToken.isBlank()) return
        PublicInfo.currentUid = uid
        // The store is switched before the assignments below so that accessToken is saved into the
        // new account's store.
        transferSharedPreferences("ObvaVex_SP_$uid")
        this.userId = uid
        this.accessToken = accessToken
    }

    fun getDatabaseName() = "database_${PublicInfo.currentUid}"

    /**
     * 清除内存数据，并切换回默认存储
     */
    fun clearInfo() {
        userId = 0L
        // These setters write into the previous account's store, because the store is only
        // switched further below.
        accessToken = ""
        userInfo = null
        actionModels = null

        PublicInfo.currentUid = 0L
        transferSharedPreferences("ObvaVex_SP_0")
    }

}
