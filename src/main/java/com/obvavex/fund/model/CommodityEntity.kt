package com.obvavex.fund.model

import com.obvavex.base.model.entity.IEntity

data class CommodityEntity(
    val rechargeId: Long,//充值商品id
    val title: String,//标题
    val price: String,//价格
    val coin: Int,//币
    val diamond: Int,//钻石
    val hanhuaCard: Int,
    val status: Int//状态
) : IEntity
