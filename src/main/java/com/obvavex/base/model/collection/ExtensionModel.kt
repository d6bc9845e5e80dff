/*
 * Mutable banner record; every numeric field defaults to -1 and the name to an empty string.
 */
package com.obvavex.base.model.collection

import com.obvavex.base.model.entity.IEntity

data class ExtensionModel(

    var bannerId: Long = -1,

    var bannerType: Int = -1,

    var bannerName: String = "",

    var masterId: Long = -1,

    var targetUid: Long = -1,

    var position: Int = -1,

    var duration: Long = -1

) : IEntity
