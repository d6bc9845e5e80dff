/*
 * Immutable record of three non-null strings; equality compares all three.
 */
package com.obvavex.base.model.entity

data class EarnItemEntity(
        val remarkTitle: String,
        val douYinPagePath: String,
        val miniId: String
) : IEntity {
}
