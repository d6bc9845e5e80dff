/*
 * Tests local storage without any network: the per-account AppDatabase friend store, settings that
 * come back from SharedPreferences after their in-memory copy is dropped, first-time and daily or
 * limit counters, host switching, throttles and launch flags, and per-user constants. login(id)
 * switches the current account, and with it the database and the per-user preferences that later
 * reads see. Every test starts logged out, and tearDown clears the database and logs out again, so
 * no account's state leaks into the next test.
 */
package com.obvavex.base.model

import android.os.Looper
import androidx.room.RoomDatabase
import com.obvavex.base.app.AppProxy
import com.obvavex.base.library.Callback
import com.obvavex.base.library.Contexts
import com.obvavex.base.model.collection.ActionModel
import com.obvavex.base.model.entity.UserInfoEntity
import com.obvavex.base.util.DateUtil
import com.obvavex.main.model.entity.MainConstants
import com.obvavex.user.model.entity.UserConstants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StorageTest {

    /**
     * The token and default name come from the id: user(7) has token "tok7" and nickName "u7".
     */
    private fun user(id: Long, name: String = "u$id") =
        UserInfoEntity().apply { userId = id; userToken = "tok$id"; nickName = name }

    private fun login(id: Long) = UserConfig.setCurrentAccount(user(id))

    /** Waits for a callback that comes back on the main thread after work on Dispatchers.IO. */
    private fun <T> await(start: (Callback<T>) -> Unit): T {
        // Collects every callback; single() fails the test if none arrived within about 5 s or if
        // more than one did.
        val results = mutableListOf<T>()
        start(Callback { results.add(it) })
        val end = System.currentTimeMillis() + 5000
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return results.single()
    }

    /** Drops an object's in-memory copy of a setting, as a new process starts without it. */
    private fun forget(owner: Class<*>, field: String, initial: Any?) =
        owner.getDeclaredField(field).run { isAccessible = true; set(null, initial) }

    @Before
    fun setUp() = UserConfig.logout()

    @After
    fun tearDown() {
        // Clears the database while still logged in, before logout.
        AppDatabase.clear()
        UserConfig.logout()
    }

    @Test
    fun friendStoreKeepsOneDatabasePerRealAccount() {
        val uid = 101L
        login(uid)
        // The callback reports success on the main thread after the IO work finishes.
        assertTrue(await<Boolean> { AppDatabase.addOrUpdateFriends(listOf(user(1, "a"), user(2, "b")), it) })
        assertEquals(2, AppDatabase.getFriendCount())
        // updateFriend, findFriend and getFriendCount return right away here, so the change can be
        // read back on the next line.
        AppDatabase.updateFriend(user(1, "a2"))
        assertEquals("a2", AppDatabase.findFriend(1)!!.nickName)
        val all = await<List<UserInfoEntity>?> { AppDatabase.findAllFriends(it) }!!
        assertEquals(mapOf(1L to "a2", 2L to "b"), all.associate { it.userId to it.nickName })
        AppDatabase.deleteFriend(1)
        assertNull(AppDatabase.findFriend(1))

        // logged out: no database; another account: its own one
        UserConfig.logout()
        // With no one logged in there is no database: the count is 0 and lookups give null,
        // without throwing.
        assertEquals(0, AppDatabase.getFriendCount())
        assertNull(AppDatabase.findFriend(2))
        login(uid + 1)
        // Account 102 gets an empty database of its own.
        assertEquals(0, AppDatabase.getFriendCount())
        UserConfig.logout() // straight to the next login: the open database is the other account's
        login(uid)
        // Back on 101, friend 2 is still there, so the count is 1.
        assertEquals(1, AppDatabase.getFriendCount())

        // the app's terminate closes it; the friends stay on disk
        val db = AppDatabase::class.java.getDeclaredField("database").apply { isAccessible = true }.get(null) as RoomDatabase
        AppProxy.onTerminate()
        assertFalse(db.isOpen)
        // After terminate, the next call opens the database again and still finds friend 2 on
        // disk.
        assertEquals(1, AppDatabase.getFriendCount())
        // The nickName "u2" differs from the stored "b", yet the friend is removed, so the delete
        // matches on the user id.
        AppDatabase.deleteFriends(listOf(user(2)))
        assertEquals(0, AppDatabase.getFriendCount())
    }

    @Test
    fun settingsComeBackFromSharedPreferencesAfterAReload() {
        PublicInfo.deviceUUID = "device-1"
        UserConfig.setCurrentAccount(user(7, "seven"))
        Constants.userHost = "http://127.0.0.1:9/user"

        // Each field is set back to its empty value, so the reads below have to reload from
        // SharedPreferences.
        forget(PublicInfo::class.java, "deviceUUID", "")
        forget(PublicInfo::class.java, "currentUid", -1L)
        forget(LocalInfo::class.java, "userId", 0L)
        forget(LocalInfo::class.java, "accessToken", "")
        forget(LocalInfo::class.java, "userInfo", null)
        forget(Constants::class.java, "userHost", "")

        assertEquals("device-1", PublicInfo.deviceUUID)
        assertEquals(7L, PublicInfo.currentUid)
        assertTrue(UserConfig.isLogin())
        assertEquals("tok7", LocalInfo.accessToken)
        assertEquals("seven", UserConfig.userInfo.nickName)
        // The database name comes from the user id: user 7 gives "database_7".
        assertEquals("database_7", LocalInfo.getDatabaseName())
        assertEquals("http://127.0.0.1:9/user", Constants.userHost)

        UserConfig.logout()
        assertFalse(UserConfig.isLogin())
        // After logout, userInfo is an entity that is not real, not the old user.
        assertFalse(UserConfig.userInfo.isReal())
    }

    @Test
    fun firstTimeTodayAndLimitCounters() {
        PublicInfo.setFirst("k", true)
        // toChange = false reads the mark without clearing it; the plain call on the next line
        // reads true and clears it.
        assertTrue(PublicInfo.isFirst("k", toChange = false))
        assertTrue(PublicInfo.isFirst("k"))
        assertFalse(PublicInfo.isFirst("k"))

        PublicInfo.setTodayFirst("d", true)
        assertTrue(PublicInfo.isTodayFirst("d"))
        assertFalse(PublicInfo.isTodayFirst("d"))
        // Moving the stored mark to 1 ms before today's start makes today count as new again.
        PublicInfo.saveLong("DAY_ONCE_d", DateUtil.dayBeginMillis(java.util.Date()) - 1)
        assertTrue(PublicInfo.isTodayFirst("d"))

        PublicInfo.setTodayTimes("t", 3)
        assertEquals(3, PublicInfo.getTodayTimes("t"))
        // The value is stored as "<day start>_<count>"; a stamp from before today reads as 0.
        PublicInfo.saveString("TODAY_TIMES_t", "${DateUtil.dayBeginMillis(java.util.Date()) - 1}_3")
        assertEquals(0, PublicInfo.getTodayTimes("t"))

        login(8)
        LocalInfo.saveInteger("ALL_LIMIT_TIMES_l", 0)
        // The all-time count was reset to 0, so a limit of 2 allows two trues and then false.
        assertEquals(listOf(true, true, false), List(3) { LocalInfo.isLimitTimes("l", 2) })
        LocalInfo.saveInteger("DAY_LIMIT_${DateUtil.getCurrentDate()}_l", 0)
        // The daily key holds the current date; a limit of 1 allows one true.
        assertEquals(listOf(true, false), List(2) { LocalInfo.isTodayLimitTimes("l", 1) })
        val yesterday = DateUtil.long2StrDay(System.currentTimeMillis() - 24 * 3600 * 1000L)
        LocalInfo.saveInteger("DAY_LIMIT_${yesterday}_l", 1)
        // Yesterday's count of 1 already meets the limit of 1.
        assertFalse(LocalInfo.isYesterdayLimitTimes("l", 1))
        LocalInfo.setSeveralDayFirst("s", 3, true)
        // Within the 3-day window, only the first check is true.
        assertEquals(listOf(true, false), List(2) { LocalInfo.isSeveralDayFirst("s", 3) })
    }

    @Test
    fun constantsHostsThrottleAndLaunchFlags() {
        Constants.versionType = 0
        // From versionType 0, one switch moves to hosts[1] and stores its mini host and version
        // type under the sp_test keys.
        UserConfig.switchServer()
        val host = Constants.hosts!![1]
        assertEquals("测试环境2", Constants.serverName)
        assertEquals(host.apiHost, Constants.apiHost)
        assertEquals(host.miniHost, PublicInfo.getString("sp_testMiniHost"))
        assertEquals(1, PublicInfo.getInteger("sp_testVersionType", -1))
        assertTrue(Constants.isDevEnv)
        // Three more switches, four in all, bring the version type back to 0.
        repeat(3) { UserConfig.switchServer() }
        assertEquals(0, Constants.versionType)
        assertEquals(Constants.hosts!![0].webHost, Constants.webHost)
        Constants.versionType = 2 // qa runs a ".beta" build as the beta environment
        // The shadow package info lets the test change versionName in place.
        val app = shadowOf(Contexts.context.packageManager).getInternalMutablePackageInfo(Contexts.context.packageName)
        app.versionName = "1.4.0.beta1"
        // With versionType unchanged, the versionName alone decides isBetaEnv.
        assertTrue(Constants.isBetaEnv)
        app.versionName = "1.4.0"
        assertFalse(Constants.isBetaEnv)
        // Set back so later tests start on type 0.
        Constants.versionType = 0

        // A nanoTime key shares nothing with other tests' throttles or flags.
        val key = "storage_${System.nanoTime()}"
        assertTrue(Constants.isTimeOut(key, 10_000))
        assertFalse(Constants.isTimeOut(key, 10_000))
        // A negative window counts as timed out even right after the previous call.
        assertTrue(Constants.isTimeOut(key, -1))

        assertTrue(Constants.isLaunchFirst(key))
        assertFalse(Constants.isLaunchFirst(key))
        Constants.setLaunchFirst(key, true)
        assertTrue(Constants.isLaunchFirst(key, toChange = false))
        // setLaunchFirst does not set the separate launch flag, so getLaunchFlag stays false.
        assertFalse(Constants.getLaunchFlag(key))
        assertTrue(Constants.isLaunchFirst(key)) // marked first: first once more
        assertFalse(Constants.isLaunchFirst(key))
        Constants.setLaunchFlag(key, true)
        assertTrue(Constants.getLaunchFlag(key))
        Constants.removeLaunchFlag(key)
        assertFalse(Constants.containsFlag(key))
    }

    @Test
    fun mainAndUserConstantsArePerUser() {
        login(21)
        // These values are stored under account 21.
        MainConstants.likeNumTotal = 5
        MainConstants.todayTimeWatch = 60
        MainConstants.isSkipRed = true
        UserConstants.setPersonalService(false)
        LocalInfo.actionModels = listOf(ActionModel("CLICK_TAB_IM"))

        UserConfig.logout() // the home module resets skipRed
        assertFalse(MainConstants.isSkipRed)
        login(22)
        // Account 22 sees the defaults: 0 likes, personal service on, no action models.
        assertEquals(0, MainConstants.likeNumTotal)
        assertTrue(UserConstants.getPersonalService())
        assertNull(LocalInfo.actionModels)

        UserConfig.logout()
        login(21)
        // Account 21's values come back from its own storage; isSkipRed is not checked because
        // logout reset it.
        assertEquals(5, MainConstants.likeNumTotal)
        assertEquals(60, MainConstants.todayTimeWatch)
        assertFalse(UserConstants.getPersonalService())
    }
}
