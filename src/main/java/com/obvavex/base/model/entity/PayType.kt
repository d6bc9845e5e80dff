package com.obvavex.base.model.entity

/**  支付类别
 *  RECHARGE:充值
 *  RECHARGE_AUTO_BUY_EPISODE:充值自动折扣订购某选集
 *  MEMBER_SVIP: SVIP
 */
enum class PayType {
    RECHARGE, RECHARGE_AUTO_BUY_EPISODE, MEMBER_SVIP
}
