/*
 * Wraps Umeng analytics: it pre-initialises the SDK with the app key and channel, pairs page start
 * and end events, forwards caught exceptions and sends custom events. onPageResume records the
 * page name so that the next onPagePause ends that same page.
 */
package com.obvavex.base.model.collection

import com.obvavex.base.R
import com.obvavex.base.app.BaseActivity
import com.obvavex.base.library.Contexts
import com.obvavex.base.model.PublicInfo
import com.obvavex.base.util.toJson
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

/**
 * 数据统计（友盟）
 */
object DataCollection {

    private const val defaultChannel = "official" //默认渠道

    /**
     * One shared slot: a resume for a second page before the first pauses overwrites the name, and
     * the first page's end is never sent.
     */
    private var currentPage = ""

    /**
     * 预初始化友盟SDK
     */
    fun preInitSdk() {
        // Only pre-initialisation happens here; the channel falls back to the default when blank.
        UMConfigure.preInit(Contexts.context, Contexts.context.getString(R.string.key_umeng_app_key), getChannel())
    }

    fun onPageResume(activity: BaseActivity, pageName: String) {
        currentPage = pageName
        MobclickAgent.onPageStart(pageName)
        MobclickAgent.onResume(activity)
    }

    fun onPagePause(activity: BaseActivity) {
        MobclickAgent.onPageEnd(currentPage)
        MobclickAgent.onPause(activity)
    }

    fun reportCrash(e: Throwable) {
        MobclickAgent.reportError(Contexts.context, e)
    }

    /**
     * 渠道号
     */
    fun getChannel(): String = PublicInfo.channel.ifBlank { defaultChannel }

    /**
     * 上报点击等事件
     */
    fun click(actionName: String, businessType: String, pageName: String, actionType: String, extension: ExtensionModel?) {
        val params = mutableMapOf<String, Any>(
            "businessType" to businessType,
            "pageName" to pageName,
            "actionType" to actionType
        )
        // The extension is sent as a JSON string under "extension" and left out when null.
        extension?.let { params["extension"] = it.toJson() }
        MobclickAgent.onEventObject(Contexts.context, actionName, params)
    }

}
