/*
 * Entity carrying a single authKey string, marked as an IEntity.
 */
package com.obvavex.main.model.entity

import com.obvavex.base.model.entity.IEntity

data class AppPopularizationEntity(val authKey: String) : IEntity
