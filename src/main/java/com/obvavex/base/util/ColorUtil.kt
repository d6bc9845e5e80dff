/*
 * Color helpers for views: parse color strings with a black fallback, build rounded and optionally
 * stroked or gradient rectangle backgrounds, scale a color's alpha, and toggle a grayscale render
 * of a view.
 */
package com.obvavex.base.util

import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.obvavex.base.library.Contexts
import kotlin.math.roundToInt

object ColorUtil {

    fun parse(colorStr: String?): Int {
        var colorHex = colorStr
        // A blank string or the literal "null" is treated as black; a missing leading '#' is
        // added, so "ff0000" becomes "#ff0000".
        if (StringUtil.isTrimBlank(colorHex) || colorHex.equals("null", ignoreCase = true)) {
            colorHex = "#000000"
        }

        if (colorHex!![0] != '#') {
            colorHex = "#$colorHex"
        }

        // Any string that Color.parseColor rejects also gives Color.BLACK, because the exception
        // is swallowed.
        var color = Color.BLACK
        try {
            color = Color.parseColor(colorHex)
        } catch (e: Exception) {
        }

        return color
    }



    fun bgColorWithCorner(view: View, cornerRadius: Float, borderWidth: Float = -1f, borderColor: Int = Int.MAX_VALUE, gradientAngle: Int = -1, gradientColors: IntArray = intArrayOf(Color.TRANSPARENT)) {
        view.background = getGradientDrawable(cornerRadius, borderWidth, borderColor, gradientAngle, gradientColors)
    }



    /**
     * The corner and border width pass through Contexts.dip2px. A stroke is drawn only if both
     * borderWidth and borderColor differ from their defaults (-1f and Int.MAX_VALUE).
     */
    fun getGradientDrawable(corner: Float, borderWidth: Float = -1f, borderColor: Int = Int.MAX_VALUE, gradientAngle: Int = -1, colors: IntArray = intArrayOf(Color.TRANSPARENT)): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = Contexts.dip2px(corner).toFloat()
            if (borderWidth != -1f && borderColor != Int.MAX_VALUE) {
                setStroke(Contexts.dip2px(borderWidth), borderColor)
            }
            // A single color produces a solid fill. Two or more colors produce a gradient, and
            // gradientAngle -1 keeps the drawable's default orientation.
            if (colors.size == 1) {
                setColor(colors[0])
            } else {
                setColors(colors)
                if (gradientAngle != -1) {
                    // The angle is truncated to steps of 45 degrees, turning counter-clockwise
                    // from left-to-right. For example, 100/45 = 2 gives BOTTOM_TOP and 360/45 % 8
                    // = 0 gives LEFT_RIGHT, while -90 gives -2, which falls to the else branch.
                    orientation = when (gradientAngle / 45 % 8) {
                        0 -> {
                            GradientDrawable.Orientation.LEFT_RIGHT
                        }
                        1 -> {
                            GradientDrawable.Orientation.BL_TR
                        }
                        2 -> {
                            GradientDrawable.Orientation.BOTTOM_TOP
                        }
                        3 -> {
                            GradientDrawable.Orientation.BR_TL
                        }
                        4 -> {
                            GradientDrawable.Orientation.RIGHT_LEFT
                        }
                        5 -> {
                            GradientDrawable.Orientation.TR_BL
                        }
                        6 -> {
                            GradientDrawable.Orientation.TOP_BOTTOM
                        }
                        7 -> {
                            GradientDrawable.Orientation.TL_BR
                        }
                        else -> {
                            GradientDrawable.Orientation.TOP_BOTTOM
                        }
                    }
                }
            }
        }
    }

    fun colorWithAlpha(color: String?, ratio: Float): Int {
        return try {
            colorWithAlpha(Color.parseColor(color), ratio)
        } catch (ignored: Exception) {
            // If parsing fails, null input included, the result is black at 0.3 of its alpha.
            colorWithAlpha(Color.parseColor("#000000"), 0.3f)
        }
    }

    fun colorWithAlpha(color: Int, ratio: Float): Int {
        val alpha = Color.alpha(color)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        // The color's existing alpha is scaled rather than replaced: alpha 255 with ratio 0.5
        // gives 127.5, which rounds to 128.
        return Color.argb((alpha * ratio).roundToInt(), red, green, blue)
    }

    fun greyScale(view: View, toGrey: Boolean) {
        if (toGrey) {
            val saturation = 0f
            val saturationMatrix = ColorMatrix()
            saturationMatrix.setSaturation(saturation) //饱和度 0 为灰色
            val paint = Paint()
            paint.colorFilter = ColorMatrixColorFilter(saturationMatrix)
            // Drawing the view through a hardware layer whose paint has saturation 0 renders it
            // and all its children in grey.
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
        } else {
            // Clearing the layer type removes the filter, which restores normal colors.
            view.setLayerType(View.LAYER_TYPE_NONE, null)
        }
    }
}
