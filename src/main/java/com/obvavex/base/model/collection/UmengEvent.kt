/*
 * Sends analytics events to MobclickAgent, using the enum constant's name as the event id, and
 * only when Constants.isRelease is true; other builds send nothing.
 */
package com.obvavex.base.model.collection

import com.obvavex.base.library.Contexts
import com.obvavex.base.model.Constants
import com.umeng.analytics.MobclickAgent

enum class UmengEvent {
    MsgGujiBBH5;

    /**
     * 计数
     */
    @JvmOverloads
    fun click(params: Map<String, String>? = null) {
        if (Constants.isRelease) {
            // A null or empty map falls back to the call without attributes.
            if (params == null || params.isEmpty()) {
                MobclickAgent.onEvent(Contexts.context, name)
            } else {
                MobclickAgent.onEvent(Contexts.context, name, params)
            }
        }
    }

    /**
     * 计算
     */
    fun calculate(map: Map<String, String>, du: Int) {
        if (Constants.isRelease) {
            MobclickAgent.onEventValue(Contexts.context, name, map, du)
        }
    }
}
