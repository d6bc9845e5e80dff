/*
 * Defines the single-method strategy used to draw a filled rounded rectangle.
 */
package com.obvavex.view.ss

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * 圆角矩形的绘制方式
 */
fun interface RoundRectHelper {
    fun drawRoundRect(canvas: Canvas, bounds: RectF, cornerRadius: Float, paint: Paint)
}
