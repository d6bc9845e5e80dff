/*
 * Forwards web page requests to the home module's service; nothing happens when getInstance
 * returns null.
 */
package com.obvavex.base.module

import android.content.Context
import com.obvavex.base.module.service.HomeService

/**
 * 页面路由
 */
object PageRouter {

    /**
     * 打开网页
     */
    fun openWebPage(context: Context, url: String) {
        HomeService.getInstance()?.openWebPage(context, url)
    }

}
