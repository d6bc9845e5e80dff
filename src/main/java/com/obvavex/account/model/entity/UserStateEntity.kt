/*
 * Immutable pair of a user status code and a times count.
 */
package com.obvavex.account.model.entity

import com.obvavex.base.model.entity.IEntity

data class UserStateEntity(val userStatus: Int, val times: Int) : IEntity
