/*
 * Immutable account id and token pair; neither may be null.
 */
package com.obvavex.account.model.entity

import com.obvavex.base.model.entity.IEntity

data class NimAccInfo(
    val accid: String,
    val token: String,
) : IEntity
