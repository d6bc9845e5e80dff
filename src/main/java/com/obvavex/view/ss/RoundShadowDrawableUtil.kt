package com.obvavex.view.ss

/**
 * RoundShadowDrawable 使用的圆角矩形绘制方式，由使用方在创建 RoundShadowDrawable 前设置
 */
object RoundShadowDrawableUtil {
    lateinit var sRoundRectHelper: RoundRectHelper
}
