/*
 * Draws a rounded-rectangle background with a soft gradient shadow that is shifted down, and
 * reports that shadow space to the owning View as padding. The draw path is: a bounds change sets
 * dirty; the next draw() rebuilds the card rectangle, the corner ring path and both shaders; it
 * then paints the shadow and finally the card on top. One quarter-ring path and one edge strip are
 * reused for all four corners by translating and rotating the canvas. The card fill itself goes
 * through the shared RoundShadowDrawableUtil.sRoundRectHelper, which must be assigned before the
 * first draw.
 */
package com.obvavex.view.ss

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import kotlin.math.ceil
import kotlin.math.cos

/**
 * 带渐变阴影的圆角矩形背景（参照 CardView 的 RoundRectDrawableWithShadow）
 * 阴影向下偏移 shadowSize/2，绘制区域四周按 maxShadowSize 留出阴影空间（通过 padding 告知View）
 */
class RoundShadowDrawable(
    private val background: ColorStateList,
    cornerRadius: Int,
    private val shadowStartColor: Int,
    private val shadowEndColor: Int,
    shadowSize: Int,
    maxShadowSize: Int
) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val cornerShadowPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply { style = Paint.Style.FILL }
    private val edgeShadowPaint = Paint(cornerShadowPaint).apply { isAntiAlias = false }
    private val cardBounds = RectF()
    private val cornerShadowPath = Path()
    private val cornerRadius = cornerRadius.toFloat()
    private val rawMaxShadowSize: Float
    private val rawShadowSize: Float
    private val realShadowSize: Float
    /**
     * Set when the bounds change and cleared after draw() rebuilds the geometry, so the paths and
     * shaders are rebuilt only when needed.
     */
    private var dirty = true

    init {
        // Uses the drawable's current state so the initial colour matches the state list.
        paint.color = background.getColorForState(state, background.defaultColor)
        rawMaxShadowSize = toEven(maxShadowSize).toFloat()
        rawShadowSize = minOf(toEven(shadowSize).toFloat(), rawMaxShadowSize)
        // Rounds to the nearest whole pixel. For example, shadowSize 7 and maxShadowSize 10 give
        // rawShadowSize 6 and realShadowSize (9 + 0.5).toInt() = 9.
        realShadowSize = (rawShadowSize * SHADOW_MULTIPLIER + .5f).toInt().toFloat()
    }

    /**
     * Odd positive values drop to the even number below, so 7 becomes 6, and rawShadowSize / 2
     * stays a whole pixel.
     */
    private fun toEven(value: Int): Int = if (value % 2 == 1) value - 1 else value

    override fun getPadding(padding: Rect): Boolean {
        // The vertical padding includes the 1.5× factor for the downward shift. With rawMax 10 and
        // radius 8, the corner term is about 2.34, giving vertical 18 and horizontal 13.
        val vOffset = ceil(rawMaxShadowSize * SHADOW_MULTIPLIER + (1 - COS_45) * cornerRadius).toInt()
        val hOffset = ceil(rawMaxShadowSize + (1 - COS_45) * cornerRadius).toInt()
        padding.set(hOffset, vOffset, hOffset, vOffset)
        return true
    }

    override fun onStateChange(state: IntArray): Boolean {
        val newColor = background.getColorForState(state, background.defaultColor)
        // Returning false tells the framework that the state change needs no redraw.
        if (paint.color == newColor) return false
        paint.color = newColor
        invalidateSelf()
        return true
    }

    override fun isStateful(): Boolean = background.isStateful || super.isStateful()

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        dirty = true
    }

    override fun draw(canvas: Canvas) {
        if (dirty) {
            buildComponents(bounds)
            dirty = false
        }
        // The shadow is drawn shifted down by half its size, then the shift is undone so the card
        // sits unshifted and covers the inner part of the shadow.
        canvas.translate(0f, rawShadowSize / 2)
        drawShadow(canvas)
        canvas.translate(0f, -rawShadowSize / 2)
        RoundShadowDrawableUtil.sRoundRectHelper.drawRoundRect(canvas, cardBounds, cornerRadius, paint)
    }

    /** 四个角画扇形渐变，四条边画线性渐变 */
    private fun drawShadow(canvas: Canvas) {
        val edgeShadowTop = -cornerRadius - realShadowSize
        val inset = cornerRadius + rawShadowSize / 2
        // The straight edge length between the two corner rings on a side can go negative when the
        // card is smaller than its corners.
        val edgeWidth = cardBounds.width() - 2 * inset
        val edgeHeight = cardBounds.height() - 2 * inset
        // 左上、右下、左下、右上
        drawCorner(canvas, cardBounds.left + inset, cardBounds.top + inset, 0f, edgeWidth, edgeShadowTop, -cornerRadius)
        // The bottom strip extends realShadowSize further inward, under the card, so the card
        // hides it.
        drawCorner(canvas, cardBounds.right - inset, cardBounds.bottom - inset, 180f, edgeWidth, edgeShadowTop, -cornerRadius + realShadowSize)
        drawCorner(canvas, cardBounds.left + inset, cardBounds.bottom - inset, 270f, edgeHeight, edgeShadowTop, -cornerRadius)
        drawCorner(canvas, cardBounds.right - inset, cardBounds.top + inset, 90f, edgeHeight, edgeShadowTop, -cornerRadius)
    }

    /**
     * Moves the origin to the corner's arc centre and rotates it, so the same upper-left path and
     * strip serve every corner. restoreToCount undoes both changes.
     */
    private fun drawCorner(canvas: Canvas, x: Float, y: Float, degrees: Float, edgeLength: Float, edgeTop: Float, edgeBottom: Float) {
        val saved = canvas.save()
        canvas.translate(x, y)
        canvas.rotate(degrees)
        canvas.drawPath(cornerShadowPath, cornerShadowPaint)
        if (edgeLength > 0) {
            canvas.drawRect(0f, edgeTop, edgeLength, edgeBottom, edgeShadowPaint)
        }
        canvas.restoreToCount(saved)
    }

    private fun buildComponents(bounds: Rect) {
        // 圆角矩形四周留出阴影空间，上下额外留出阴影下移的距离
        val verticalOffset = rawMaxShadowSize * SHADOW_MULTIPLIER
        cardBounds.set(
            bounds.left + rawMaxShadowSize, bounds.top + verticalOffset,
            bounds.right - rawMaxShadowSize, bounds.bottom - verticalOffset
        )
        val innerBounds = RectF(-cornerRadius, -cornerRadius, cornerRadius, cornerRadius)
        // The outer arc sits realShadowSize beyond the card's corner arc. The EVEN_ODD path
        // between the two arcs forms a quarter ring.
        val outerBounds = RectF(innerBounds).apply { inset(-realShadowSize, -realShadowSize) }
        cornerShadowPath.reset()
        cornerShadowPath.fillType = Path.FillType.EVEN_ODD
        cornerShadowPath.moveTo(-cornerRadius, 0f)
        cornerShadowPath.rLineTo(-realShadowSize, 0f)
        cornerShadowPath.arcTo(outerBounds, 180f, 90f, false)
        cornerShadowPath.arcTo(innerBounds, 270f, -90f, false)
        cornerShadowPath.close()
        val colors = intArrayOf(shadowStartColor, shadowStartColor, shadowEndColor)
        val outerRadius = cornerRadius + realShadowSize
        // RadialGradient rejects a non-positive radius. In that case the corner shader keeps its
        // previous value.
        if (outerRadius > 0) {
            cornerShadowPaint.shader = RadialGradient(
                0f, 0f, outerRadius, colors,
                floatArrayOf(0f, cornerRadius / outerRadius, 1f), Shader.TileMode.CLAMP
            )
        }
        edgeShadowPaint.shader = LinearGradient(
            0f, -cornerRadius + realShadowSize, 0f, -cornerRadius - realShadowSize, colors,
            floatArrayOf(0f, .5f, 1f), Shader.TileMode.CLAMP
        )
    }

    override fun setAlpha(alpha: Int) {
        // Alpha applies to the card and both shadow paints, whereas the colour filter below
        // affects only the card.
        paint.alpha = alpha
        cornerShadowPaint.alpha = alpha
        edgeShadowPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        private const val SHADOW_MULTIPLIER = 1.5f
        private val COS_45 = cos(Math.toRadians(45.0)).toFloat()
    }
}
