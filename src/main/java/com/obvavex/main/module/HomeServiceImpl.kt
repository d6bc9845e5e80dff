/*
 * Implements HomeService by forwarding every call except openWebPage to the HomeModuleService
 * singleton, so the behaviour lives in that one object whichever instance the router holds.
 * openWebPage instead starts WebActivity with the given url.
 */
package com.obvavex.main.module

import android.content.Context
import android.view.ViewGroup
import com.obvavex.base.components.AnimationParams
import com.obvavex.base.components.anim.BasePlayerView
import com.obvavex.base.module.service.HomeService
import com.obvavex.main.WebActivity

/**
 * 首页模块接口实现
 */
class HomeServiceImpl : HomeService {

    override fun handleGlobalAnimation(group: ViewGroup, animator: AnimationParams): BasePlayerView? {
        return  HomeModuleService.handleGlobalAnimation(group, animator)
    }

    override fun handleGlobalMessage(type: Int, info: Map<String, Any>): Boolean {
        return HomeModuleService.handleGlobalMessage(type, info)
    }

    override fun parseWebScheme(host: String, params: Map<String, String>): Boolean {
        return  HomeModuleService.parseWebScheme(host, params)
    }

    override fun onHomeChanged(isHome: Boolean) {
        HomeModuleService.onHomeChanged(isHome)
    }

    /**
     * Logout reaches the isSkipRed reset in HomeModuleService through this call.
     */
    override fun onLogChanged(isLogin: Boolean) {
        HomeModuleService.onLogChanged(isLogin)
    }

    override fun onInit() {
        HomeModuleService.onInit()
    }

    /**
     * HomeAppLike.onCreate calls this before adding the instance to ModuleRouter.
     */
    override fun onLoad() {
        HomeModuleService.onLoad()
    }

    override fun openWebPage(context: Context, url: String) {
        WebActivity.start(context, url)
    }


}
