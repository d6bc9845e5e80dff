/*
 * Immutable record of a received message: a type code, gift details, sender and target names and
 * avatars, ids and count. Only type, giftId, giftPrice and priceType are non-null.
 */
package com.obvavex.base.model.entity

data class MessageReceiveData (
        val type: Int,

        val giftId: Long,
        val giftPrice: Int,
        val priceType: Int,
        val giftName: String?,
        val svgaUrl: String?,
        val imgUrl: String?,
        val fromAvatar: String?,
        val fromName: String?,
        val targetAvatar: String?,
        val targetName: String?,
        val targetUid: Long?,
        val fromUid: Long?,
        val danceId: Long?,
        val prettyNumber: Long?,

        val giftNum: Int?
) :IEntity
