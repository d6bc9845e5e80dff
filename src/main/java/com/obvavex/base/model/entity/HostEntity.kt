/*
 * Immutable record pairing a name with six host strings, typed as an IEntity.
 */
package com.obvavex.base.model.entity

data class HostEntity(
        val name:String,
        val apiHost:String,
        val webHost:String,
        val miniHost:String,
        val wealHost:String,
        val userHost:String,
        val configHost:String
) :IEntity
