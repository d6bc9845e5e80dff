/*
 * Account check result whose setters are private, so code outside the class can only read it.
 */
package com.obvavex.account.model.entity

import com.obvavex.base.model.entity.IEntity

class MobileVerify : IEntity {
    var account: String? = null
        private set
    var uid = 0
        private set
    /**
     * The default of zero makes isNoRegistered true.
     */
    var registerStatus = 0
        private set

    /**
     * 是否可选择注册
     */
    val isNoRegistered: Boolean
        get() = registerStatus == 0
    var nationCode: String? = null
        private set
}
