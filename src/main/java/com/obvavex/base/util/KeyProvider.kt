/*
 * Reads platform and API keys from string resources at call time, so the values come from
 * whichever resources the build includes.
 */
package com.obvavex.base.util

import com.obvavex.base.R
import com.obvavex.base.library.Contexts

/**
 * 第三方平台及接口签名所需的key
 */
object KeyProvider {

    fun getWeChatAppId(): String {
        return Contexts.getString(R.string.key_wechat_app_id)
    }

    fun getApiId(): String {
        return Contexts.getString(R.string.key_api_id)
    }

    fun getApiKey(): String {
        return Contexts.getString(R.string.key_api_key)
    }
}
