/*
 * Income record whose total sums withdraw, income and frozen, e.g. 10.0 + 5.5 + 2.0 gives 17.5.
 */
package com.obvavex.user.model.entity

import com.obvavex.base.model.entity.IEntity

/**
 * 收益记录
 */
data class EarnEntity(val withdraw: Double ,
                      val income: Double,
                      val frozen: Double) : IEntity {
    fun getTotalIncome() = withdraw + income + frozen
}
