package com.obvavex.user.model.entity

import com.obvavex.base.model.entity.IEntity

/**
 * 邀请码
 */
data class UserRecommendEntity(val invitationCode: String) : IEntity
