/*
 * Holds app-wide codes, the backend base URLs, the current environment index and an in-memory map
 * of flags and click times, all in one process-wide object. Each host property returns a fixed URL
 * in release builds; otherwise it loads a test URL from PublicInfo on first read and saves any new
 * value back, so a chosen environment survives restarts. versionType picks an entry in hosts, a
 * list parsed once from embedded JSON, and serverName and the environment checks read through it.
 * The click throttle and the launch flags share cacheTime, which lives only as long as the
 * process. Page URLs are rebuilt from webHost on every read, so they follow host changes.
 */
package com.obvavex.base.model

import android.net.Uri
import com.obvavex.base.BuildConfig
import com.obvavex.base.library.Contexts
import com.obvavex.base.model.entity.HostEntity
import com.obvavex.base.util.ParameterizedListTypeImpl
import com.obvavex.base.util.gDefault

object Constants {

    val isRelease = BuildConfig.isRelease //是否是正式环境
    const val officialHostRegex = "(.*\\.official-one\\.example)|(.*\\.official-two\\.example)|(.*\\.official-three\\.example)" //正式环境对应的host正则表达式
    const val permission = "com.obvavex.permission.broadcast" //广播使用的permission标记
    const val scheme = "obvavex"

    const val channelBlock = "com.obvavex.channel.block"
    const val channelDefault = "com.obvavex.channel.default"
    const val channelMemory = "com.obvavex.channel.memory"

    const val codeLoginOut = "user-2" //未登录错误码

    const val priceDiamond = 1
    const val priceGold = 2
    const val priceSilver = 3

    const val taskNewRed = 1
    const val taskNewLove = 2
    const val taskNewSubscribe = 3
    const val taskNewWatch = 4
    const val taskNormalWatch = 5
    const val taskBox = 6
    const val taskAdvertisement = 7
    const val taskInviteCode = 8
    const val taskInviteActivity = 9

    const val toWave = 1001
    const val toPersonal = 1002
    const val toTrendDetail = 1003
    const val toTrendTopic = 1004
    const val toTrendTag = 1005
    const val toParty = 1006
    const val toWeb = 1007
    const val toFamilyDetail = 1008

    const val tabHome = 0 //首页tab
    const val tabEarn = 1 //赚钱tab
    const val tabMine = 2 //我的tab
    /**
     * Holds one of the tab codes above and starts at the home tab.
     */
    var currentTab = tabHome
    /**
     * In release builds the setter still saves to PublicInfo, but the getter never returns the
     * field. A blank field counts as not loaded yet, so setting an empty value makes the next read
     * load from PublicInfo again.
     */
    var apiHost = "" //正式环境返回固定值，测试环境可切换
        get() {
            if (isRelease) return "https://cdp.app-backend.example"
            if (field.isBlank()) {
                field = PublicInfo.getString("sp_testApiHost", "http://testupload.app-backend.example")
            }
            return field
        }
        set(value) {
            field = value
            PublicInfo.saveString("sp_testApiHost", value)
        }
    /**
     * Same load-once and save-on-set pattern as apiHost, under its own storage key.
     */
    var miniHost = "" //正式环境返回固定值，测试环境可切换
        get() {
            if (isRelease) return "https://mini.app-backend.example"
            if (field.isBlank()) {
                field = PublicInfo.getString("sp_testMiniHost", "https://minitest.app-backend.example")
            }
            return field
        }
        set(value) {
            field = value
            PublicInfo.saveString("sp_testMiniHost", value)
        }
    /**
     * Same pattern as apiHost, under its own storage key.
     */
    var wealHost = "" //正式环境返回固定值，测试环境可切换
        get() {
            if (isRelease) return "https://wealth.app-backend.example"
            if (field.isBlank()) {
                field =
                    PublicInfo.getString("sp_testWealHost", "https://wealthtest.app-backend.example")
            }
            return field
        }
        set(value) {
            field = value
            PublicInfo.saveString("sp_testWealHost", value)
        }
    /**
     * Same pattern as apiHost, under its own storage key.
     */
    var userHost = "" //正式环境返回固定值，测试环境可切换
        get() {
            if (isRelease) return "https://user.app-backend.example"
            if (field.isBlank()) {
                field = PublicInfo.getString("sp_testUserHost", "https://usertest.app-backend.example")
            }
            return field
        }
        set(value) {
            field = value
            PublicInfo.saveString("sp_testUserHost", value)
        }
    /**
     * Same pattern as apiHost, under its own storage key.
     */
    var webHost = "" //正式环境返回固定值，测试环境可切换
        get() {
            if (isRelease) return "https://h.web-portal.example/"
            if (field.isBlank()) {
                field = PublicInfo.getString("sp_testWebHost", "http://htest.web-portal.example/")
            }
            return field
        }
        set(value) {
            field = value
            PublicInfo.saveString("sp_testWebHost", value)
        }
    /**
     * Same pattern as apiHost, under its own storage key.
     */
    var configHost = "" //正式环境返回固定值，测试环境可切换
        get() {
            if (isRelease) return "https://cdp-img.app-backend.example"
            if (field.isBlank()) {
                field =
                    PublicInfo.getString("sp_testConfigHost", "http://testupload.app-backend.example")
            }
            return field
        }
        set(value) {
            field = value
            PublicInfo.saveString("sp_testConfigHost", value)
        }
    var versionType = -1 //当前环境在hosts列表中的下标，正式环境固定为3，测试环境从本地存储读取
        get() {
            // In release every read overwrites the field with 3, so a value set through the setter
            // is saved but never returned; -1 marks "not loaded yet".
            if (isRelease) {
                field = 3
            } else if (field == -1) {
                field = PublicInfo.getInteger("sp_testVersionType", 0)
            }
            return field
        }
        set(value) {
            field = value
            PublicInfo.saveInteger("sp_testVersionType", value)
        }
    val isDevEnv: Boolean
        get() {
            // Indexes 0 and 1 are the two test entries in hosts.
            return versionType == 0 || versionType == 1
        }
    val isBetaEnv: Boolean
        get() {
            // Needs both index 2 and a versionName containing ".beta"; the package info is read
            // again on each access.
            return versionType == 2 && Contexts.context.packageManager.getPackageInfo(Contexts.context.packageName, 0).versionName?.contains(".beta") == true //测试版本号中需要包含.beta字样
        }
    val isProductEnv: Boolean
        get() {
            return versionType == 3
        }
    var hosts: List<HostEntity>? = null
        get() {
            // Parsed only on the first read, so assigning null makes the next read parse again.
            // The four entries are ordered to match versionType: 0 and 1 are test entries, 2 is
            // the qa pre-release entry, and 3 holds the same URLs the release getters return.
            if (field == null) {
                val data =
                    "[{\"configHost\":\"http://testupload.app-backend.example\",\"miniHost\":\"https://minitest.app-backend.example\",\"apiHost\":\"http://testupload.app-backend.example\",\"name\":\"测试环境\",\"webHost\":\"http://htest.web-portal.example/\",\"wealHost\":\"https://wealthtest.app-backend.example\",\"userHost\":\"https://usertest.app-backend.example\"},{\"configHost\":\"http://testupload.app-backend.example\",\"miniHost\":\"https://minitest2.app-backend.example\",\"apiHost\":\"https://cdptest2.app-backend.example\",\"name\":\"测试环境2\",\"webHost\":\"http://htest.web-portal.example/\",\"wealHost\":\"https://wealthtest2.app-backend.example\",\"userHost\":\"https://usertest2.app-backend.example\"},{\"configHost\":\"https://cdp-img.app-backend.example\",\"miniHost\":\"https://mini.qa.app-backend.example\",\"apiHost\":\"https://cdp.qa.app-backend.example\",\"name\":\"预发环境qa\",\"webHost\":\"http://hqa.web-portal.example/\",\"wealHost\":\"https://wealth.qa.app-backend.example\",\"userHost\":\"https://user.qa.app-backend.example\"},{\"configHost\":\"https://cdp-img.app-backend.example\",\"miniHost\":\"https://mini.app-backend.example\",\"apiHost\":\"https://cdp.app-backend.example\",\"name\":\"正式环境\",\"webHost\":\"https://h.web-portal.example/\",\"wealHost\":\"https://wealth.app-backend.example\",\"userHost\":\"https://user.app-backend.example\"}]"
                if (!data.isBlank()) {
                    field = gDefault.fromJson<List<HostEntity>>(data, ParameterizedListTypeImpl(HostEntity::class.java))
                }
            }
            return field
        }
    val serverName: String
        get() {
            if (isRelease || Constants.hosts == null) return ""
            // getOrNull turns an index outside the list, for example a stored 5, into an empty
            // name instead of an exception.
            return Constants.hosts?.getOrNull(versionType)?.name ?: ""
        }
    var serverTimestamp = 0L
        get() {
            // Any value of zero or less is replaced by the current device time and kept, so
            // resetting the field to 0 makes the next read take a fresh time.
            if (field <= 0L) field = System.currentTimeMillis()
            return field
        }
    var inviteState = false

    //频繁点击事件过滤
    fun isTimeOut(
        key: String,
        duration: Long = 500L
    ): Boolean {
        val currTime = System.currentTimeMillis()
        // The first call for a key always passes. Example with duration 500: a call at 1000 passes
        // and stores 1000; at 1300 the gap is 300, not more than 500, so it fails; at 1600 the gap
        // is 600, so it passes.
        val isTimeOut = if (cacheTime.containsKey(key)) {
            (currTime - cacheTime[key]!!) > duration
        } else true
        // Only a passing call stores its time, so the window counts from the last accepted click,
        // not from the last attempt.
        if (isTimeOut) cacheTime[key] = currTime
        return isTimeOut
    }

    //判断是否首次，toChange为true立刻更新状态为false
    fun isLaunchFirst(key: String, toChange: Boolean = true): Boolean {
        val realKey = "launchFlag_$key"
        // A key counts as first when it is missing or stores a negative value, which is what
        // setLaunchFlag(key, false) writes; a stored 0 does not count as first.
        val isFirst = !cacheTime.containsKey(realKey) || cacheTime[realKey]!! < 0L
        if (toChange) {
            // Writing the current time makes the next call with the same key return false.
            cacheTime[realKey] = System.currentTimeMillis()
        }
        return isFirst
    }

    fun setLaunchFirst(key: String, value: Boolean) {
        // The value is inverted: first = true stores -1, first = false stores the current time.
        setLaunchFlag(key, !value)
    }

    fun containsFlag(key: String): Boolean {
        val realKey = "launchFlag_$key"
        // Also true when the stored value is -1, so it tells only that a flag was ever set.
        return cacheTime.containsKey(realKey)
    }

    //获取标记状态（值大于0为true，否则返回defValue）
    fun getLaunchFlag(key: String, defValue: Boolean = false): Boolean {
        val realKey = "launchFlag_$key"
        if (cacheTime.containsKey(realKey)) {
            // Only a positive stored value gives true; a stored 0 or -1 falls through to defValue,
            // so a flag set to false can still read as true when defValue is true.
            if (cacheTime[realKey]!! > 0L) return true
        }
        return defValue
    }

    fun getLaunchFlag(key: String, defValue: Long): Long {
        val realKey = "launchFlag_$key"
        // Returns the raw stored value, such as a timestamp or -1, with no sign check.
        return if (cacheTime.containsKey(realKey)) cacheTime[realKey]!! else defValue
    }

    fun setLaunchFlag(key: String, flag: Boolean) {
        // true stores the current time and false stores -1, the two values that isLaunchFirst and
        // getLaunchFlag test.
        setLaunchFlag(key, if (flag) System.currentTimeMillis() else -1L)
    }

    fun setLaunchFlag(key: String, flag: Long) {
        val realKey = "launchFlag_$key"
        cacheTime[realKey] = flag
    }

    fun removeLaunchFlag(key: String) {
        val realKey = "launchFlag_$key"
        // After removal, isLaunchFirst returns true again and containsFlag returns false.
        cacheTime.remove(realKey)
    }

    private val inviteUrl: String
        get() = "$webHost/receive"

    val urlMakeMoneyRule: String
        get() = "$webHost/activityRule"

    val urlUserInfoCollect: String
        get() = "$webHost/informationCollection"

    val urlThirdInfoCollect: String
        get() = "$webHost/threeInformation"

    val urlUserPrivacy: String
        get() = "$webHost/agreement"

    val urlUserProtocol: String
        get() = "$webHost/userPort"

    val urlRechargeProtocol: String
        get() = "$webHost/payInfor"

    val urlInviteProtocol: String
        get() = "$webHost/activityDescription"

    val urlCancellation: String
        get() = "$webHost/cancellation"

    /**
     * nickName and headerImage go through Uri.encode so that reserved characters stay inside their
     * values; both come from UserConfig.userInfo at call time.
     */
    fun getInviteUrl(inviteCode: String): String  = "$inviteUrl?inviteCode=$inviteCode&nickName=${Uri.encode(UserConfig.userInfo.nickName)}&headerImage=${Uri.encode(UserConfig.userInfo.headerImage)}"

    /**
     * Flag keys carry the "launchFlag_" prefix, while isTimeOut stores its keys unprefixed, so the
     * two uses stay apart unless a throttle key starts with that prefix.
     */
    private val cacheTime: MutableMap<String, Long> = mutableMapOf()
    var findFakID = ""
}
