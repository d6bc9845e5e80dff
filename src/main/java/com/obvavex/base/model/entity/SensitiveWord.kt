/*
 * Pairs one sensitive word with its numeric identifier.
 */
package com.obvavex.base.model.entity

data class SensitiveWord(
    val sensitiveId: Long,
    val word: String
) : IEntity
