/*
 * Discards every response, never registers with an activity, and suppresses failure handling
 * unless showErrorMsg is true.
 */
package com.obvavex.base.model

import com.obvavex.base.model.entity.BaseResult

class DefaultResultObserver(private val showErrorMsg: Boolean = false): ResultObserver<BaseResult>(autoRegister = false) {
    override fun onResponse(result: BaseResult) { }

    override fun onFail(code: String, e: Throwable) {
        if (showErrorMsg) super.onFail(code, e)
    }
}
