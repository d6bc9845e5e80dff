/*
 * A barrage entry built from content and a BarrageType code. Only content and type are constructor
 * properties, so equals, hashCode and copy ignore every other field.
 */
package com.obvavex.base.model.entity

data class Barrage(val content: String?, val type: Int = BarrageType.typeText) : IEntity {

    val bulletId: Long = 0

    val targetUid: Long = 0

    val giftId: Long = 0

    val hide: Int = 0

    var creator: UserInfo? = null

    val target: UserInfo? = null

    val data: Map<String, Any>? = null

    var uid: Long = 0

    var isSelf: Boolean = false

    var isVip: Boolean = false

    // Falls back to the creator's nickname when none was set
    var nickname: String = ""
        get() {
            // The fallback is written back into the field, so a nickname that has been copied once
            // no longer follows later creator changes. A null creator leaves the nickname empty.
            if (field.isBlank()) {
                field = creator?.nickname ?: ""
            }
            return field
        }

    var avatar: String? = null

    val status: Int = 1

}
