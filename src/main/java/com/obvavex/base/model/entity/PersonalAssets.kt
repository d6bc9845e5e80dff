/*
 * Holds a user's coin balances, recharge totals and points, with derived flags and sums.
 */
package com.obvavex.base.model.entity

data class PersonalAssets(
        val id: Long = 0,
        val coin: Int = 0,
        val freeCoin: Int = 0,
        val totalRecharge: Int = 0,
        val firstRecharge: Int = 0,
        val points: Float = 0f,
        val invitePoints: Float = 0f
) : IEntity {
    /**
     * A zero or negative firstRecharge counts as no first recharge.
     */
    val hasFirstRecharge: Boolean get() = firstRecharge > 0
    val totalCoin: Int get() = coin + freeCoin
}
