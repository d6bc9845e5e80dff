/*
 * Keeps one cached Room database for the current account's friend records and offers static
 * helpers that read and write them through UserDao. Each helper reaches the DAO through the
 * userDao getter, which calls getInstance on every access. That call closes the database and
 * yields null for a non-real account or low storage, and closes it when it belongs to another
 * account. Otherwise it opens the database named by LocalInfo. When the DAO is null, the helpers
 * fall back to 0, null, false or no action. Single lookups and writes run on the caller's thread,
 * while findAllFriends and addOrUpdateFriends run on a worker through CommUtil and report to a
 * callback.
 */
package com.obvavex.base.model

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.obvavex.base.library.BackgroundWork
import com.obvavex.base.library.Callback
import com.obvavex.base.library.Contexts
import com.obvavex.base.model.entity.BaseUser
import com.obvavex.base.model.entity.UserInfoEntity
import com.obvavex.base.util.CommUtil
import com.obvavex.base.util.RomUtil

/**
 * Desc: 数据库操作类，客户仅在需要进行数据库相应操作的时候可以使用
 */
@Database(entities = [BaseUser::class], version = 4)
abstract class AppDatabase : RoomDatabase() {

    /**
     * Room generates the implementation of this DAO.
     */
    abstract fun userDao(): UserDao

    companion object {
        /**
         * The cached database is null until first use and again after clear.
         */
        private var database: AppDatabase? = null

        private fun getInstance(): AppDatabase? {
            //是否是真账号登录
            val isReal: Boolean = UserConfig.userInfo.isReal()

            //判断登录的账号如果不是真账号或者本地的可用空间不足的时候
            if (!isReal || !RomUtil.isSpaceAvailable()) {
                // clear also nulls database, so this path returns null and every helper sees no
                // DAO.
                clear()
            } else {
                //已打开的是其他账号的数据库时先关闭
                if (database?.openHelper?.databaseName != LocalInfo.getDatabaseName()) clear()
                //否则在database为null或未打开的情况下，创建数据库
                val isOpen = if (database == null) false else database!!.isOpen
                // A database closed elsewhere is rebuilt rather than reused, and after an account
                // switch clear has already nulled it, so a new one opens under the current name.
                if ((database == null || !isOpen)) {
                    // allowMainThreadQueries lets the synchronous helpers run on whatever thread
                    // calls them. Because no migrations are added, fallbackToDestructiveMigration
                    // drops and recreates the tables when the stored schema version differs from
                    // 4.
                    database = Room.databaseBuilder(Contexts.context,
                            AppDatabase::class.java,
                            LocalInfo.getDatabaseName()
                    )
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .build()
                }
            }
            return database
        }

        /**
         * This is recomputed on every access, so each helper re-checks the account, storage and
         * database name before touching data.
         */
        private val userDao: UserDao?
            get() {
                val db = getInstance()
                return db?.userDao()
            }

        private val isDbLocked: Boolean
            get() = getInstance()?.openHelper?.writableDatabase?.isDbLockedByCurrentThread ?: false

        /**
         * Closes and forgets the cached database, does nothing when none is cached, and leaves the
         * next access to reopen it.
         */
        fun clear() {
            if (database != null) {
                database!!.close()
                database = null
            }
        }

        fun getFriendCount(): Int {
            // Yields 0 both when there are no friends and when the database is unavailable.
            val count = userDao?.friendCount ?: 0
            CommUtil.log("AppDatabase -> getFriendCount", "count:$count")
            return count
        }

        fun findFriend(userId: Long): UserInfoEntity? {
            val startTime = System.currentTimeMillis()
            val friend = userDao?.findFriend(userId)
            CommUtil.log("AppDatabase -> findFriend", " uid:${friend?.userId}, duration: ${System.currentTimeMillis() - startTime}")
            // convertEntity maps the stored BaseUser to the UserInfoEntity callers use; the result
            // is null when the friend is not found or there is no database.
            return friend?.convertEntity()
        }

        fun updateFriend(friend: UserInfoEntity) {
            val startTime = System.currentTimeMillis()
            val user: BaseUser = friend.convertBase()
            // The DAO result is only logged, so the caller cannot tell whether the update
            // happened.
            val uid = userDao?.updateFriend(user)
            CommUtil.log("AppDatabase -> updateFriend: ", "id: $uid, duration: ${System.currentTimeMillis() - startTime}")
        }

        fun updateFriendRelation(uid: Long, isFriend: Boolean) {

        }

        fun deleteFriend(userId: Long) {
            // Only userId is filled in, so the DAO receives an entity that carries just that id.
            val user = BaseUser()
            user.userId = userId
            val startTime = System.currentTimeMillis()
            val row = userDao?.deleteFriend(user)
            CommUtil.log("AppDatabase -> deleteFriend", "row:$row, duration: ${System.currentTimeMillis() - startTime}")
        }

        fun findAllFriends(callback: com.obvavex.base.library.Callback<List<UserInfoEntity>?>) {
            // The query runs off the caller's thread, and its result is handed to callback in
            // onUiCallback; it is null when there is no database.
            CommUtil.runOnWorkThread(object : BackgroundWork<List<UserInfoEntity>?> {
                override fun onBackground(): List<UserInfoEntity>? {
                    val startTime = System.currentTimeMillis()

                    val users: List<BaseUser>? = userDao?.findAllFriends()
                    CommUtil.log("AppDatabase -> findAllFriends", "size:${users?.size}, time: ${System.currentTimeMillis() - startTime}")

                    return users?.map { it.convertEntity() }
                }

                override fun onUiCallback(list: List<UserInfoEntity>?) {
                    callback.onResult(list)
                }
            })
        }

        fun addOrUpdateFriends(friends: List<UserInfoEntity>, callback: com.obvavex.base.library.Callback<Boolean>? = null) {
            CommUtil.runOnWorkThread(object : BackgroundWork<Boolean> {
                override fun onBackground(): Boolean {
                    val ids = userDao?.addOrUpdateFriends(friends.map { it.convertBase() })
                    CommUtil.log("AppDatabase -> addOrUpdateFriends: ", "before_size:${friends.size}, after_size:${ids?.size}")

                    // Returns true only when the DAO returned a non-empty id list; a missing
                    // database gives false.
                    return ids != null && ids.isNotEmpty()
                }

                override fun onUiCallback(isSuccess: Boolean) {
                    callback?.onResult(isSuccess)
                }
            })
        }

        fun deleteFriends(users: List<UserInfoEntity>) {
            val baseUsers = users.map { it.convertBase() }
            // The list is spread into the DAO's vararg parameter, and the returned row count is
            // only logged.
            val row = userDao?.deleteFriends(*baseUsers.toTypedArray())
            CommUtil.log("AppDatabase -> deleteFriends: ", "row:$row")
        }
    }
}
