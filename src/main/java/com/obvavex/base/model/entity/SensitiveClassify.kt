/*
 * Groups sensitive words under a status, type and version string.
 */
package com.obvavex.base.model.entity

data class SensitiveClassify(
    val status: Int,
    val sensitiveVersion: String,
    val type: Int,
    val sensitiveInfo: List<SensitiveWord>
) : IEntity
