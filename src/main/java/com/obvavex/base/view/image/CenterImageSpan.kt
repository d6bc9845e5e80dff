/*
 * ImageSpan that centres its drawable on the middle of the text: getSize widens the line metrics
 * to fit the image, and draw offsets it from the baseline.
 */
package com.obvavex.base.view.image

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * 与文字垂直居中对齐的图片span
 */
class CenterImageSpan(drawable: Drawable) : ImageSpan(drawable) {

    init {
        // 未设置大小时按图片原始尺寸显示
        if (drawable.bounds.isEmpty && drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        }
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val rect = drawable.bounds
        if (fm != null) {
            val fontFm = paint.fontMetricsInt
            val centerY = fontFm.ascent + (fontFm.descent - fontFm.ascent) / 2
            val drawableHeight = rect.height()
            // Ascent is negative: ascent -20 and descent 6 give centerY -7, so a 40px image needs
            // -27 to 13, and the metrics grow to that.
            fm.ascent = minOf(fontFm.ascent, centerY - drawableHeight / 2)
            fm.top = fm.ascent
            fm.descent = maxOf(fontFm.descent, centerY + drawableHeight / 2)
            fm.bottom = fm.descent
        }
        // The width taken is the right bound, which equals the drawable's width when its left is
        // 0.
        return rect.right
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = drawable
        val fm = paint.fontMetricsInt
        // 文字中线 = 基线 + (ascent + descent) / 2
        val transY = y + (fm.ascent + fm.descent) / 2 - d.bounds.height() / 2
        canvas.save()
        canvas.translate(x, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
