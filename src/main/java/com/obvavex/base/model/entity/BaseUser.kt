/*
 * A Room entity keyed by userId. convertEntity turns it into a UserInfoEntity by serializing it to
 * JSON and parsing that JSON back through the shared gDefault converter.
 */
package com.obvavex.base.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.obvavex.base.util.gDefault
import com.obvavex.base.util.toJson

@Entity
class BaseUser : IEntity {

    var develop: Boolean = false //是否为 开发者

    var mysteryMen: Boolean = false //是否为 神秘人


    var productUserRegist: Boolean = false

    var subUserRegist: Boolean = false

    @PrimaryKey
    var userId: Long = -1

    var subAccountId: Long = -1

    var productUserId: Long = -1

    var authUserId: Long = -1

    var accountType: String = ""

    var nickName: String = ""

    var headerImage: String = ""

    var userToken: String = ""


    fun convertEntity(): UserInfoEntity {
        // The JSON round trip carries over only fields whose names match. A blank JSON string or a
        // null parse result gives a default UserInfoEntity.
        val json = this.toJson()
        val entity = if (json.isNullOrBlank()) null else gDefault.fromJson(json, UserInfoEntity::class.java)
        return entity ?: UserInfoEntity()
    }
}
