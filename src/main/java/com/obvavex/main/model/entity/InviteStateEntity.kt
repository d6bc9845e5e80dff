/*
 * Entity holding one auth flag, marked as an IEntity.
 */
package com.obvavex.main.model.entity

import com.obvavex.base.model.entity.IEntity

data class InviteStateEntity(val auth: Boolean) : IEntity
