/*
 * Promotion item with page paths for two platforms and a mini-program ID.
 */
package com.obvavex.main.model.entity

import com.obvavex.base.model.entity.IEntity

data class EarnItemEntity(
    val remarkTitle: String,
    val kuaiShouPagePath: String,
    val douYinPagePath: String,
    val spreadMode: String,
    val talentPromoteMiniProgramAppId: String
) : IEntity {
    /**
     * True only for that exact spreadMode string.
     */
    fun isDouyin() = spreadMode == "SHORT_THEATER_PROMOTION_TIKTOK"
}
