/*
 * Room DAO for the BaseUser table; both inserts use REPLACE, so writing a user whose key already
 * exists overwrites that row instead of failing.
 */
package com.obvavex.base.model

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.obvavex.base.model.entity.BaseUser

/**
 * 好友数据库操作
 */
@Dao
interface UserDao {

    @get:Query("SELECT COUNT(*) FROM BaseUser")
    val friendCount: Int

    /**
     * Returns null when no row matches userId.
     */
    @Query("SELECT * FROM BaseUser WHERE userId = :userId LIMIT 1")
    fun findFriend(userId: Long): BaseUser?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun updateFriend(user: BaseUser): Long

    /**
     * Returns the number of rows removed, 0 if the user was absent.
     */
    @Delete
    fun deleteFriend(user: BaseUser): Int

    @Query("SELECT * FROM BaseUser")
    fun findAllFriends(): List<BaseUser>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addOrUpdateFriends(users: List<BaseUser>): List<Long>

    /**
     * Returns how many of the given users were actually deleted.
     */
    @Delete
    fun deleteFriends(vararg users: BaseUser): Int

}
