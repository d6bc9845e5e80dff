@file:JvmName("FixedWebViewKt")

package com.obvavex.base.view

import android.content.Context
import android.content.res.Configuration
import android.os.Build

/**
 * API 23 以下使用默认配置创建新的 Context
 */
internal fun getFixedContext(context: Context): Context {
    if (Build.VERSION.SDK_INT < 23) {
        return context.createConfigurationContext(Configuration())
    }
    return context
}
