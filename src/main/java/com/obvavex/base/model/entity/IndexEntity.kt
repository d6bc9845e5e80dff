/*
 * Holds one nullable string key and value, typed as an IEntity.
 */
package com.obvavex.base.model.entity

data class IndexEntity(
        val paramKey:String?,
        val paramValue:String?
):IEntity
