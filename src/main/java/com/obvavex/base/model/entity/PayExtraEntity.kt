package com.obvavex.base.model.entity

/**
 *
 * @param orderId 订单号
 * @param payType 支付类别
 */
data class PayExtraEntity(
        val orderId: Long,
        val payType: PayType
) :IEntity
