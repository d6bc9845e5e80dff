/*
 * Recommended item with cover, title, id and episode counts.
 */
package com.obvavex.main.model.entity

import com.obvavex.base.model.entity.IEntity

data class RecommendItemEntity(
    val coverImgUrl: String,
    val updateOfEpisodes: Int,
    val totalOfEpisodes: Int,
    val spreadNum: Int,
    val id: Long,
    val title: String
) : IEntity
