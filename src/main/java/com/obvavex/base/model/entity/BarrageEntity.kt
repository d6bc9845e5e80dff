/*
 * Immutable barrage record; every field except type may be null.
 */
package com.obvavex.base.model.entity

data class BarrageEntity(
        val uid: Long?,
        val nickName: String?,
        val userPhoto: String?,
        val barrageContent: String?,
        val type: Int
)
