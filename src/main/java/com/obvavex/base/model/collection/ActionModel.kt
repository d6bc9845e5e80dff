package com.obvavex.base.model.collection

import com.obvavex.base.model.entity.IEntity

/**
 * 埋点事件
 */
data class ActionModel(

    var actionName: String = "",

    var businessType: String = "",

    var pageName: String = "",

    var actionType: String = "",

    var extension: ExtensionModel? = null

) : IEntity
