/*
 * Builds a WebView whose every constructor first passes the given context through getFixedContext,
 * so below API 23 the view is created on a context carrying a blank Configuration rather than the
 * caller's own.
 */
package com.obvavex.base.view

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView
import androidx.annotation.RequiresApi

class FixedWebView : WebView {
    
    constructor(context: Context) : super(getFixedContext(context))

    constructor(context: Context, attrs: AttributeSet?) : super(getFixedContext(context), attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(getFixedContext(context), attrs, defStyleAttr)

    /**
     * The four-argument WebView super constructor exists only from Lollipop onward, hence the
     * annotation.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(getFixedContext(context), attrs, defStyleAttr, defStyleRes)
}

/**
 * API 23 以下使用默认配置创建新的 Context
 */
internal fun getFixedContext(context: Context): Context {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        return context.createConfigurationContext(Configuration())
    }
    return context
}
